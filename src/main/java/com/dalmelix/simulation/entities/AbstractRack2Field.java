/*
 * Holds a coordinate space name and an x range from startx to stopx through plain accessors that
 * store values unchecked. toString prints the three values, and getFieldNames returns their
 * property names in declaration order as a new array on each call.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class AbstractRack2Field implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String space;
	
	protected int startx;
	
	protected int stopx;
	
	/**
	 * Leaves space null and both bounds at 0.
	 */
	public AbstractRack2Field	() { super(); }
	
	public AbstractRack2Field	(String space, int startx, int stopx) {
		super();
	
		this.space = space;
		this.startx = startx;
		this.stopx = stopx;
	}

	public String getSpace 		() { return space; }

	public void setSpace 		(String space) { this.space = space; }

	public int getStartx 		() { return startx; }

	public void setStartx 		(int startx) { this.startx = startx; }

	public int getStopx 		() { return stopx; }

	public void setStopx 		(int stopx) { this.stopx = stopx; }

	@Override
	public String toString 		() {
		return "AbstractRack2Field [space=" + space + ", startx=" + startx + ", stopx="  + stopx + "]";
	}

	public static String[] getFieldNames() {
		return new String[] {
				"space",
				"startx",
				"stopx"
		};
	}
	
}
