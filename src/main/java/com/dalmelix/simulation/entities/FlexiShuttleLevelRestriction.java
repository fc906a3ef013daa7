/*
 * Holds one barrier entry as a plain serializable bean of three ints, stored exactly as given with
 * nothing tying fromLevel to toLevel. The no-argument constructor and setters let Jackson rebuild
 * it, and JsonTypeInfo with Id.NONE keeps any type id out of the JSON.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * MFS configuration: X position of a physical barrier restricting the drive tracks of the levels fromLevel to toLevel.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class FlexiShuttleLevelRestriction implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("X position of the physical barrier")
	private int xPosition;

	@PropertyTooltip("first level the barrier applies to")
	private int fromLevel;

	@PropertyTooltip("last level the barrier applies to")
	private int toLevel;

	public FlexiShuttleLevelRestriction() {
	}

	/**
	 * Builds an entry in code, e.g. (1200, 2, 5) places a barrier at X 1200 for levels 2 through
	 * 5.
	 */
	public FlexiShuttleLevelRestriction(int xPosition, int fromLevel, int toLevel) {
		this.xPosition = xPosition;
		this.fromLevel = fromLevel;
		this.toLevel = toLevel;
	}

	public int getXPosition() {
		return xPosition;
	}

	public void setXPosition(int xPosition) {
		this.xPosition = xPosition;
	}

	public int getFromLevel() {
		return fromLevel;
	}

	public void setFromLevel(int fromLevel) {
		this.fromLevel = fromLevel;
	}

	public int getToLevel() {
		return toLevel;
	}

	public void setToLevel(int toLevel) {
		this.toLevel = toLevel;
	}

	@Override
	public String toString() {
		return "FlexiShuttleLevelRestriction [xPosition=" + xPosition + ", fromLevel=" + fromLevel + ", toLevel=" + toLevel + "]";
	}
}
