/*
 * Pairs an item rotation with an LU orientation value and scores an item against it. evaluate
 * returns the angular distance in whole degrees, from 0 to 180, between the item's rotation and
 * the configured one, lower meaning closer.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

public class ItemOrientationStrategy implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("item orientation to match against")
	private int itemRotation;

	@PropertyTooltip("LU orientation value associated with the item rotation")
	private String luOrientationValue;

	public ItemOrientationStrategy() {
	}

	public ItemOrientationStrategy(int rotation, String value) {
		this.itemRotation = rotation;
		this.luOrientationValue = value;
	}

	@Override
	public String toString() {
		return "ItemOrientationStrategy [itemRotation=" + itemRotation + ", value=" + luOrientationValue + "]";
	}

	public int evaluate(Item item) {
		// Truncates to whole degrees and brings the rotation into 0..359; -90 gives -90 % 360 =
		// -90, then 270.
		int rotation = ((int) item.getRotation()) % 360;
		if (rotation < 0) {
			rotation += 360;
		}
		// Going the short way round: configured 10 and item at 350 give 340, then 360 - 340 = 20.
		int diff = Math.abs(itemRotation - rotation);
		if (diff > 180) {
			// maximal difference is 180 degrees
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

	public String getLuOrientationValue() {
		return luOrientationValue;
	}

	public void setLuOrientationValue(String luOrientationValue) {
		this.luOrientationValue = luOrientationValue;
	}
}
