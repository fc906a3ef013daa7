/*
 * Fixes a TT1510 telegram's subtype to 1; all other behaviour comes from TT1510.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * 
 * Telegram TT1510 with subtype 1.
 * 
 */
public class TT1510Subtype1 extends TT1510 {
	
	private static final long serialVersionUID = 1L;

	public TT1510Subtype1() {
		super();
		this.subType = 1;
	}

}
