/*
 * Describes a blocked region of a rack in a named coordinate space, bounded inclusively on x, y
 * and depth. Instances come from the constructors or from Jackson, which passes a nested object
 * under the fully qualified class name to deserialize. containsRackLocation tests one location
 * against the bounds. hasBlockadeType drives getColor, so blockadeType must hold a non-null string
 * before either is called.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.awt.Color;
import java.io.Serializable;

@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class AbstractRack2Blocked implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("coordinate space")
	@StringProperty(allowEmpty=false)
	protected String space;

	@PropertyTooltip("first X coordinate of the blocked region")
	@IntegerProperty(min=1)
	protected int firstx;
	
	@PropertyTooltip("last X coordinate of the blocked region")
	@IntegerProperty(min=1)
	protected int lastx;
	
	@PropertyTooltip("first Y coordinate of the blocked region")
	@IntegerProperty(min=1)
	protected int firsty;
	
	@PropertyTooltip("last Y coordinate of the blocked region")
	@IntegerProperty(min=1)
	protected int lasty;
	
	@PropertyTooltip("first depth of the blocked region")
	@IntegerProperty(min=0)
	protected int firstDepth;
	
	@PropertyTooltip("first depth of the blocked region")
	@IntegerProperty(min=0)
	protected int lastDepth;
	
	/**
	 * Starts as the empty string so that hasBlockadeType can trim it. Set to null, it makes
	 * hasBlockadeType and getColor throw a NullPointerException.
	 */
	@PropertyTooltip("hint for MFS: blockade type")
	protected String blockadeType = "";
	
	public AbstractRack2Blocked 		() { super(); }
	
	/**
	 * Delegates with an empty blockadeType, so a region built this way reports no blockade type
	 * and is drawn black.
	 */
	public AbstractRack2Blocked 		(String space, 
								 		 int firstx, int lastx, 
								 		 int firsty, int lasty, 
								 		 int firstDepth, int lastDepth) {
		this(space, 
			 firstx, lastx, 
			 firsty, lasty, 
			 firstDepth, lastDepth,
			 "");
	}
	
	public AbstractRack2Blocked 		(String space, 
								 		 int firstx, int lastx, 
								 		 int firsty, int lasty, 
								 		 int firstDepth, int lastDepth,
								 		 String blockadeType) {
		this();
	
		this.space = space;
		this.firstx = firstx;
		this.lastx = lastx;
		this.firsty = firsty;
		this.lasty = lasty;
		this.firstDepth = firstDepth;
		this.lastDepth = lastDepth;
		
		this.blockadeType = blockadeType;
	}

	/**
	 * Jackson calls this setter when the JSON holds a property named after the class; all eight
	 * fields of the nested object are copied into this instance.
	 */
	@JsonProperty("com.dalmelix.simulation.entities.AbstractRack2Blocked")
	public void deserialize 			(AbstractRack2Blocked r) 	{
		this.space = r.space;
		this.firstx = r.firstx;
		this.lastx = r.lastx;
		this.firsty = r.firsty;
		this.lasty = r.lasty;
		this.firstDepth = r.firstDepth;
		this.lastDepth = r.lastDepth;
		this.blockadeType = r.blockadeType;
	}
	
	/**
	 * Cyan marks a region whose blockade type has non-blank text, and black marks one without;
	 * text made only of whitespace counts as none.
	 */
	public Color getColor				()					{ return hasBlockadeType() ? Color.CYAN : Color.BLACK; }
	
	/**
	 * A negative _y is replaced by firsty, so the y test passes whenever firsty <= lasty and only
	 * x and depth decide. Example: with bounds x 2..4, y 3..5 and depth 0..1, the call (3, -1, 1)
	 * checks y=3 and returns true, while (5, -1, 1) fails on x. The space is not compared.
	 */
	public boolean containsRackLocation (int _x, int _y, int _depth) {
		
		if (_y < 0) {
			_y = firsty;
		}
		
		if (firstx <= _x && _x <= lastx && 
			firsty <= _y && _y <= lasty &&
			firstDepth <= _depth && _depth <= lastDepth) {
			return true;
		}
		else {
			return false;
		}
	}

	public String getSpace() {
		return space;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	public int getFirstx() {
		return firstx;
	}

	public void setFirstx(int firstx) {
		this.firstx = firstx;
	}

	public int getLastx() {
		return lastx;
	}

	public void setLastx(int lastx) {
		this.lastx = lastx;
	}

	public int getFirsty() {
		return firsty;
	}

	public void setFirsty(int firsty) {
		this.firsty = firsty;
	}

	public int getLasty() {
		return lasty;
	}

	public void setLasty(int lasty) {
		this.lasty = lasty;
	}

	public int getFirstDepth() {
		return firstDepth;
	}

	public void setFirstDepth(int firstDepth) {
		this.firstDepth = firstDepth;
	}

	public int getLastDepth() {
		return lastDepth;
	}

	public void setLastDepth(int lastDepth) {
		this.lastDepth = lastDepth;
	}

	public String getBlockadeType() {
		return blockadeType;
	}

	public void setBlockadeType(String blockadeType) {
		this.blockadeType = blockadeType;
	}
	
	/**
	 * Trims before testing, so a blockade type of only spaces counts as none.
	 */
	public boolean hasBlockadeType() {
		return !getBlockadeType().trim().isEmpty();
	}

	@Override
	public String toString() {
		return "AbstractRack2Blocked [space=" + space + ", firstx=" + firstx + ", lastx=" + lastx + ", firsty=" + firsty
				+ ", lasty=" + lasty + ", firstDepth=" + firstDepth + ", lastDepth=" + lastDepth + ", blockadeType="
				+ blockadeType + "]";
	}

	public static String[] getFieldNames() {
		return new String[] {
				"space",
				"firstx",
				"lastx",
				"firsty",
				"lasty",
				"firstDepth",
				"lastDepth",
				"blockadeType"
		};
	}
}
