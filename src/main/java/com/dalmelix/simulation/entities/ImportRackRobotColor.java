/*
 * Holds one row of the item color table: an item type, inclusive minimum and maximum length, width
 * and height classes, and a color string. ImportRobotRack.computeItemColor picks the first row of
 * matching type whose three ranges contain an item's classes. It decodes the color with
 * java.awt.Color.decode, so the text must be in a form that method accepts, such as a hex value
 * with a leading #.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class ImportRackRobotColor implements Serializable {

	private static final long serialVersionUID = 1L;	
	
	protected int type;
	protected int minLengthClass;
	protected int maxLengthClass;
	protected int minWidthClass;
	protected int maxWidthClass;
	protected int minHeigthClass;
	protected int maxHeigthClass;
	/**
	 * Color text that is decoded when an item is colored; null or unparsable text makes decoding
	 * throw.
	 */
	protected String color;
	
	/**
	 * No-argument constructor that leaves all classes at 0 and color null; the setters fill the
	 * fields afterwards.
	 */
	public ImportRackRobotColor() {
		super();
	}

	/**
	 * Constructor
	 */
	public ImportRackRobotColor(int type, int minLengthClass, int maxLengthClass, int minWidthClass, int maxWidthClass, int minHeigthClass, int maxHeigthClass, String color) {
		super();
		this.type = type;
		this.minLengthClass = minLengthClass;
		this.maxLengthClass = maxLengthClass;
		this.minWidthClass = minWidthClass;
		this.maxWidthClass = maxWidthClass;
		this.minHeigthClass = minHeigthClass;
		this.maxHeigthClass = maxHeigthClass;
		this.color = color;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMinLengthClass() {
		return minLengthClass;
	}

	public void setMinLengthClass(int minLengthClass) {
		this.minLengthClass = minLengthClass;
	}

	public int getMaxLengthClass() {
		return maxLengthClass;
	}

	public void setMaxLengthClass(int maxLengthClass) {
		this.maxLengthClass = maxLengthClass;
	}

	public int getMinWidthClass() {
		return minWidthClass;
	}

	public void setMinWidthClass(int minWidthClass) {
		this.minWidthClass = minWidthClass;
	}

	public int getMaxWidthClass() {
		return maxWidthClass;
	}

	public void setMaxWidthClass(int maxWidthClass) {
		this.maxWidthClass = maxWidthClass;
	}

	public int getMinHeigthClass() {
		return minHeigthClass;
	}

	public void setMinHeigthClass(int minHeigthClass) {
		this.minHeigthClass = minHeigthClass;
	}

	public int getMaxHeigthClass() {
		return maxHeigthClass;
	}

	public void setMaxHeigthClass(int maxHeigthClass) {
		this.maxHeigthClass = maxHeigthClass;
	}
	
	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}	
	
	@Override
	public String toString() {
		return "ImportRackRobotColor [type=" + type + ", minLengthClass=" + minLengthClass + ", maxLengthClass=" + maxLengthClass + ", minWidthClass=" + minWidthClass + ", maxWidthClass=" + maxWidthClass + ", minHeigthClass=" + minHeigthClass + ", maxHeigthClass=" + maxHeigthClass + ", color=" + color + "]";
	}

	/**
	 * Returns the property names in constructor order, spelled exactly as the fields, including
	 * the Heigth spelling.
	 */
	public static String[] getFieldNames() {
		return new String[] { "type", "minLengthClass", "maxLengthClass", "minWidthClass", "maxWidthClass", "minHeigthClass", "maxHeigthClass", "color" };
	}

}
