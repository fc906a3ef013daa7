/*
 * Pairs a bin rotation with a TT13 TU orientation value and scores how close a bin's current
 * rotation is to the stored rotation.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

/**
 * Strategy that matches an item rotation with (TT13) tu orientation type value.
 * 
 */
public class BinOrientationStrategy implements Serializable {
	private static final long serialVersionUID = 1L;
	@PropertyTooltip(value="bin item orientation to match against")
	private int itemRotation;
	@PropertyTooltip(value="\"TU Orientation\" value associated with the bin item rotation")
	private int tt13TuOrientationValue;
	
	public BinOrientationStrategy() {
	}
	
	public BinOrientationStrategy(int rotation,int tt13Value) {
		this.itemRotation = rotation;
		this.tt13TuOrientationValue = tt13Value;
	}
	
	@Override
	public String toString() {
		return "BinOrientationStrategy [itemRotation=" + itemRotation + ", tt13Value=" + tt13TuOrientationValue + "]";
	}
	
	/**
	 * Returns the angular distance in whole degrees between the bin's rotation and itemRotation,
	 * going the shorter way round. The rotation is truncated to int, reduced modulo 360 and
	 * shifted into 0..359. Example: -90 becomes 270, and with itemRotation 0 the difference of 270
	 * exceeds 180, so it becomes 90.
	 */
	public int evaluate(Bin bin) {
		int rotation = ((int)bin.getRotation()) % 360;
		if ( rotation < 0 ) {
			rotation = 360 + rotation;
		}
		int diff = Math.abs(itemRotation - rotation);
		if ( diff > 180 ) {
			diff = 360 - diff;
		}
		return diff;
	}
	
	
	// getters and setters
	
	public int getItemRotation() {
		return itemRotation;
	}

	public void setItemRotation(int itemRotation) {
		this.itemRotation = itemRotation;
	}

	public int getTt13TuOrientationValue() {
		return tt13TuOrientationValue;
	}

	public void setTt13TuOrientationValue(int tt13TuOrientationValue) {
		this.tt13TuOrientationValue = tt13TuOrientationValue;
	}
	
	
}
