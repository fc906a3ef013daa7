/*
 * Pairs an item rotation with a label position and measures how far an item's actual rotation lies
 * from that rotation.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

/**
 * Label orientation to strategy mapping entry
 */
public class LabelOrientationStrategy implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Compared in evaluate against the item's rotation normalised to 0..359.
	 */
	@PropertyTooltip("item orientation to match against")
	@IntegerProperty
	private int itemRotation;

	@PropertyTooltip("label position associated with the bin item rotation")
	@StringProperty(allowedProvider = "labelPosition")
	private String labelPosition;
	
	public LabelOrientationStrategy() {
	}

	public LabelOrientationStrategy(int rotation, String labelPosition) {
		super();
		this.itemRotation = rotation;
		this.labelPosition = labelPosition;
	}

	@Override
	public String toString() {
		return "LabelOrientationStrategy [itemRotation=" + itemRotation + ", labelPosition=" + labelPosition + "]";
	}

	/**
	 * Returns the angular distance in degrees, wrapping across 0/360. The rotation is truncated to
	 * int before % 360, so -30.7 becomes -30 and then 330; against itemRotation 350 that gives 20.
	 * For itemRotation in 0..360 the result lies in 0..180.
	 */
	public int evaluate(Item item) {
		int rotation = (int) item.getRotation() % 360;
		if (rotation < 0) {
			rotation += 360;
		}
		int diff = Math.abs(itemRotation - rotation);
		if (diff > 180) {
			diff = 360 - diff;
		}
		return diff;
	}

	public int getItemRotation() {
		return itemRotation;
	}

	public void setItemRotation(int itemRotation) {
		this.itemRotation = itemRotation;
	}

	public String getLabelPosition() {
		return labelPosition;
	}

	public void setLabelPosition(String labelPosition) {
		this.labelPosition = labelPosition;
	}

}
