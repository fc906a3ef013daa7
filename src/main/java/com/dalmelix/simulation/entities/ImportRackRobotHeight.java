/*
 * Holds one row of the height-class table: an item type, a height range and the class it maps to.
 * ImportRobotRack.computeHeigth returns the class of the first row of matching type where
 * minHeight < height/1000 <= maxHeight, so the lower bound is excluded and the upper bound is
 * included.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class ImportRackRobotHeight implements Serializable {

	private static final long serialVersionUID = 1L;	
	
	protected int type;
	protected double minHeight;
	protected double maxHeight;
	protected int heightClass;
	
	public ImportRackRobotHeight() {
		super();
	}

	/**
	 * Constructor
	 */
	public ImportRackRobotHeight(int type, double minHeight, double maxHeight, int heightClass) {
		super();
		this.type = type;
		this.minHeight = minHeight;
		this.maxHeight = maxHeight;
		this.heightClass = heightClass;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getMinHeight() {
		return minHeight;
	}

	public void setMinHeight(double minHeight) {
		this.minHeight = minHeight;
	}

	public double getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(double maxHeight) {
		this.maxHeight = maxHeight;
	}

	public int getHeightClass() {
		return heightClass;
	}

	public void setHeightClass(int heightClass) {
		this.heightClass = heightClass;
	}

	@Override
	public String toString() {
		// The text labels the bounds minSize and maxSize, unlike the field names.
		return "ImportRackRobotHeight [type=" + type + ", minSize=" + minHeight + ", maxSize=" + maxHeight + ", heightClass=" + heightClass + "]";
	}
	
	/**
	 * Names follow the fields in constructor order.
	 */
	public static String[] getFieldNames() {
		return new String[] { "type", "minHeight", "maxHeight", "heightClass" };
	}	
	
}
