/*
 * Marks a block of rack locations as a flow rack, covering inclusive x and y ranges on one aisle
 * side of a coordinate space, with an optional depth and WMS strategic area. containsRackLocation
 * tests a location against space, aisle, side and the two ranges only; depth and stratArea take no
 * part in it. getFieldNames lists stratArea last, while the full constructor takes it first.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.editor.PojoListPropertyDefault;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

public class AbstractRack2FlowRackLocation implements Serializable {
	private static final long serialVersionUID = 1L;

	@StringProperty(allowEmpty=false)
	protected String space;
	
	@IntegerProperty(min=0)
	protected int aisle;
	
	@IntegerProperty(min=0)
	protected int side;
	
	@IntegerProperty(min=1)
	protected int firstx;
	
	@IntegerProperty(min=1)
	protected int lastx;
	
	@IntegerProperty(min=1)
	protected int firsty;
	
	@IntegerProperty(min=1)
	protected int lasty;
	
	@PojoListPropertyDefault("0")
	@IntegerProperty(min=0, tooltip="(optional for MFS) flow rack depth (otherwise rack depth will be used)")
	protected int depth;
	
	/**
	 * Stays null when built with the no-argument or the deprecated constructor; per the tooltip,
	 * it is meant to be set only when it differs from the area of the rack storage.
	 */
	@StringProperty(tooltip="WMS strategic area (if different from that of the rack storage)")
	protected String stratArea;
	
	
	/**
	 * Leaves space and stratArea null and every number at 0, including depth, which the editor
	 * also defaults to 0.
	 */
	public AbstractRack2FlowRackLocation () {}
	
	public AbstractRack2FlowRackLocation (String stratArea, String space, int aisle, int side, int firstx, int lastx, int firsty, int lasty, int depth) {
		super();
	
		this.stratArea = stratArea;
		this.space = space;
		this.aisle = aisle;
		this.side = side;
		this.firstx = firstx;
		this.lastx = lastx;
		this.firsty = firsty;
		this.lasty = lasty;
		this.depth = depth;
		
	}
	
	/**
	 * Keeps the seven-argument form by passing a null stratArea and a fixed depth of 2.
	 */
	@Deprecated
	public AbstractRack2FlowRackLocation (String space, int aisle, int side, int firstx, int lastx, int firsty, int lasty) {
		this(null, space, aisle, side, firstx, lastx, firsty, lasty, 2);
	}
	
	/**
	 * Calls space.equals, so space must be non-null, while a null _space simply fails the match.
	 * Example: with space "A", aisle 1, side 2, x 1..3 and y 1..4, ("A", 1, 2, 2, 4) returns true
	 * and ("A", 1, 1, 2, 4) fails on side.
	 */
	public boolean containsRackLocation (String _space, int _aisle, int _x, int _y, int _side) {
		
		if (space.equals(_space) && 
			aisle == _aisle &&
			side == _side &&
			firstx <= _x && _x <= lastx && 
		    firsty <= _y && _y <= lasty) {
			return true;
		}
		else {
			return false;
		}
	}

	public String getSpace 					() { return space; }

	public void setSpace 					(String space) { this.space = space; }

	public int getAisle 					() { return aisle; }

	public void setAisle 					(int aisle) { this.aisle = aisle; }

	public int getSide 						() { return side; }

	public void setSide 					(int side) { this.side = side; }

	public int getFirstx 					() { return firstx; }

	public void setFirstx 					(int firstx) { this.firstx = firstx; }

	public int getLastx 					() { return lastx; }

	public void setLastx 					(int lastx) { this.lastx = lastx; }

	public int getFirsty 					() { return firsty; }

	public void setFirsty 					(int firsty) { this.firsty = firsty; }

	public int getLasty 					() { return lasty; }

	public void setLasty 					(int lasty) { this.lasty = lasty; }
	
	public String getStratArea 				() { return stratArea; }

	public void setStratArea 				(String stratArea) { this.stratArea = stratArea; }

	public int getDepth 					() { return depth; }

	public void setDepth 					(int depth) { this.depth = depth; }

	@Override
	public String toString 					() {
		return "AbstractRack2FlowRackLocation [stratArea=" + stratArea + ", space=" + space + ", aisle=" + aisle
				+ ", side=" + side + ", firstx=" + firstx + ", lastx=" + lastx + ", firsty=" + firsty + ", lasty="
				+ lasty + ", depth=" + depth + "]";
	}

	public static String[] getFieldNames() {
		return new String[] {
				"space",
				"aisle",
				"side",
				"firstx",
				"lastx",
				"firsty",
				"lasty",
				"depth",
				"stratArea"
		};
	}
	
}
