/*
 * Holds one rectangular charging range of a flexi aisle as a minimum and maximum x position and a
 * minimum and maximum level, each editable through its getter and setter and described by its
 * PropertyTooltip. JsonTypeInfo with Id.NONE writes no type id, so the JSON carries only the four
 * numbers.
 */
package com.dalmelix.simulation.builders.flexiShuttle;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * A charging position range of a flexi aisle (x and y ranges).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class ChargingPosition implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("minimum x position")
	private int xMin;

	@PropertyTooltip("maximum x position")
	private int xMax;

	@PropertyTooltip("minimum level")
	private int yMin;

	@PropertyTooltip("maximum level")
	private int yMax;

	/**
	 * The no-argument constructor leaves all four bounds at zero until the setters fill them.
	 */
	public ChargingPosition() {
	}

	public ChargingPosition(int xMin, int xMax, int yMin, int yMax) {
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
	}

	public int getxMin() {
		return xMin;
	}

	public void setxMin(int xMin) {
		this.xMin = xMin;
	}

	public int getxMax() {
		return xMax;
	}

	public void setxMax(int xMax) {
		this.xMax = xMax;
	}

	public int getyMin() {
		return yMin;
	}

	public void setyMin(int yMin) {
		this.yMin = yMin;
	}

	public int getyMax() {
		return yMax;
	}

	public void setyMax(int yMax) {
		this.yMax = yMax;
	}

	@Override
	public String toString() {
		return "ChargingPosition [xMin=" + xMin + ", xMax=" + xMax + ", yMin=" + yMin + ", yMax=" + yMax + "]";
	}
}
