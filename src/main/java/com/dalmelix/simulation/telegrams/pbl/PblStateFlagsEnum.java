/*
 * Holds the same eight single-bit values as PblStateFlags. append ORs a bit into a mask, e.g.
 * ORDER_CONFIRMED.append(1) returns 3.
 */
package com.dalmelix.simulation.telegrams.pbl;

public enum PblStateFlagsEnum {
	ORDER_ACTIVE(1), 
	ORDER_CONFIRMED(2), 
	BUTTON_PRESSED(4), 
	ADDRESSING_MODE(8), 
	DISPLAY_ERROR(16), 
	BUTTON_ERROR(32), 
	LIGHT_ERROR(64), 
	CONFIGURATION(128);
	
	private final int modifier;
	
	PblStateFlagsEnum(int mod) {
		this.modifier = mod;
	}
	
	public int getModifier()
	{ 
		return modifier; 
	}
	
	public int append(int val) {
				
		return val | modifier;
	}

}
