/*
 * Maps one aisle side of a rack onto a named coordinate space, using inclusive x, y and depth
 * ranges, each with a flag that reverses its numbering. The two containsRackLocation overloads
 * test a location against these ranges, and the second also reports which dimension failed. The
 * three getRackLocationOffset methods turn a location into a position inside a box of the given
 * size; rotated swaps which rack axes feed the two horizontal offsets. Jackson fills instances
 * through deserialize.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.editor.PojoListPropertyDefault;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class AbstractRack2Coordinates implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@PropertyTooltip("coordinate space as referenced by associated SRM devices")
	@StringProperty(allowEmpty=false)
	protected String space;
	
	@PropertyTooltip("aisle number")
	@IntegerProperty(min=1)
	protected int aisle;
	
	@PropertyTooltip("aisle side number, typically 1 or 2 (left or right)")
	@IntegerProperty(min=0)
	protected int side;
	
	@PropertyTooltip("first X coordinate in this coordinate space")
	@IntegerProperty(min=1)
	protected int firstx;
	
	@PropertyTooltip("last X coordinate in this coordinate space")
	@IntegerProperty(min=1)
	protected int lastx;
	
	@PropertyTooltip("first Y coordinate in this coordinate space")
	@IntegerProperty(min=1)
	protected int firsty;
	
	@PropertyTooltip("last Y coordinate in this coordinate space")
	@IntegerProperty(min=1)
	protected int lasty;
	
	@PropertyTooltip("first depth in this coordinate space")
	@IntegerProperty(min=0)
	protected int firstDepth;
	
	@PropertyTooltip("last depth in this coordinate space")
	@IntegerProperty(min=0)
	protected int lastDepth;
	
	/**
	 * The three invert flags default to false in the editor and are read by the offset methods,
	 * not by the containment tests.
	 */
	@PojoListPropertyDefault("false")
	@PropertyTooltip("true of the numbering of the X coordinates should be reversed")
	protected boolean invertx;
	
	@PojoListPropertyDefault("false")
	@PropertyTooltip("true of the numbering of the Y coordinates should be reversed")
	protected boolean inverty;
	
	@PojoListPropertyDefault("false")
	@PropertyTooltip("true of the depth numbering should be reversed")
	protected boolean invertDepth;
	
	public AbstractRack2Coordinates 	() {}
	
	public AbstractRack2Coordinates 	(String space, int aisle, int side, 
										 int firstx, int lastx, 
										 int firsty, int lasty,
										 int firstDepth, int lastDepth, 
										 boolean invertx, boolean inverty, boolean invertDepth) {
		super();
	
		this.space = space;
		this.aisle = aisle;
		this.side = side;
		this.firstx = firstx;
		this.lastx = lastx;
		this.firsty = firsty;
		this.lasty = lasty;
		this.firstDepth = firstDepth;
		this.lastDepth = lastDepth;
		this.invertx = invertx;
		this.inverty = inverty;
		this.invertDepth = invertDepth;
	}
	
	@JsonProperty("com.dalmelix.simulation.entities.AbstractRack2Coordinates")
	public void deserialize 			(AbstractRack2Coordinates r) 	{
		this.space = r.space;
		this.aisle = r.aisle;
		this.side = r.side;
		this.firstx = r.firstx;
		this.lastx = r.lastx;
		this.firsty = r.firsty;
		this.lasty = r.lasty;
		this.firstDepth = r.firstDepth;
		this.lastDepth = r.lastDepth;
		this.invertx = r.invertx;
		this.inverty = r.inverty;
		this.invertDepth = r.invertDepth;
	}
	
	/**
	 * All bounds are inclusive. Unlike the overload that takes an error code, a depth of 0 gets no
	 * special treatment here and must also lie within firstDepth..lastDepth.
	 */
	public boolean containsRackLocation (int _aisle, int _x, int _y, int _side, int _depth) {
	
		if (aisle == _aisle && 
			side == _side &&
			firstx <= _x && _x <= lastx && 
			firsty <= _y && _y <= lasty &&
			firstDepth <= _depth && _depth <= lastDepth) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Checks aisle, x, y, side and depth in that order and records only the first failing
	 * dimension in errorCode; on success errorCode is left untouched. Example: with aisle 1, x
	 * 1..10, y 1..5, side 2 and depth 1..2, the query (1, 11, 9, 1, 3) reports WRONG_X and (1, 3,
	 * 2, 2, 0) returns true. errorCode must be non-null whenever a check can fail.
	 */
	public boolean containsRackLocation (int _aisle, int _x, int _y, int _side, int _depth, AbstractErrorCode errorCode) {
		
		if (aisle == _aisle) {
			if (firstx <= _x && _x <= lastx) {
				if (firsty <= _y && _y <= lasty) {
					if (side == _side) {
						if (_depth == 0) {
							// depth 0 matches any depth
							return true;
						}
						else if (firstDepth <= _depth && _depth <= lastDepth) {
							return true;
						}
						else {
							errorCode.setErrorCode(AbstractErrorCode.WRONG_DEPTH);
						}
					}
					else {
						errorCode.setErrorCode(AbstractErrorCode.WRONG_SIDE);
					}
				}
				else {
					errorCode.setErrorCode(AbstractErrorCode.WRONG_Y);
				}
			}
			else {
				errorCode.setErrorCode(AbstractErrorCode.WRONG_X);
			}
		}
		else {
			errorCode.setErrorCode(AbstractErrorCode.WRONG_AISLE);
		}
		
		return false;
	}
	
	/**
	 * Joins aisle, firstx, firsty, side and lastDepth with slashes. With aisle 2, firstx 1, firsty
	 * 1, side 1 and depth 1..3, it yields "2/1/1/1/3"; note that it uses the last depth.
	 */
	public String getDefaultRackLocation() {
		return 	getAisle() +
				"/" + getFirstx() + 
				"/" + getFirsty() +
				"/" + getSide() +
				"/" + getLastDepth();
	}
	
	/**
	 * Splits sizex into equal cells, one per x coordinate (or one per depth when rotated), and
	 * returns the centre of the chosen cell measured from the box centre. Example, unrotated:
	 * sizex 10 with x 1..5 gives cells of 2, so x=1 maps to -4 and x=5 to 4; invertx reverses
	 * this. When rotated, depth runs down from +sizex/2 unless invertDepth is set. Each range
	 * needs last >= first, or the cell size divides by zero or turns negative.
	 */
	public double getRackLocationOffsetx 				(int x, int y, int depth,
														 double sizex, double sizey, double sizez,
														 boolean rotated) {
		if (rotated) {
			double resolution = sizex/(getLastDepth()-getFirstDepth()+1);
			
			if (isInvertDepth()) {
				return resolution/2 + (-sizex)/2 + (depth-getFirstDepth())*resolution;
			}
			else {
				return -resolution/2 + (sizex)/2 - (depth-getFirstDepth())*resolution;
			}
		}
		else {
			double resolution = sizex/(getLastx()-getFirstx()+1);
			
			if (isInvertx()) {
				return -resolution/2 + (sizex)/2 - (x-getFirstx())*resolution;
			}
			else {
				return +resolution/2 + (-sizex)/2 + (x-getFirstx())*resolution;			
			}
		}
	}
	
	/**
	 * Uses the same cell scheme along sizey. Unrotated, it counts depth upward from -sizey/2;
	 * rotated, it counts x downward from +sizey/2. Each invert flag reverses its direction.
	 * Example, unrotated: sizey 4 with depth 1..2 gives cells of 2, so depth 1 maps to -1 and
	 * depth 2 to 1.
	 */
	public double getRackLocationOffsety 				(int x, int y, int depth,
														 double sizex, double sizey, double sizez,
														 boolean rotated) {
		if (rotated) {
			double resolution = sizey/(getLastx()-getFirstx()+1);
			
			if (isInvertx()) {
				return resolution/2 + (-sizey)/2 + (x-getFirstx())*resolution;
			}
			else {
				return -resolution/2 + -(-sizey)/2 - (x-getFirstx())*resolution;			
			}
		}
		else {
			double resolution = sizey/(getLastDepth()-getFirstDepth()+1);
			
			if (isInvertDepth()) {
				return -resolution/2 + -(-sizey)/2 - (depth-getFirstDepth())*resolution;
			}
			else {
				return +resolution/2 +(-sizey)/2 + (depth-getFirstDepth())*resolution;			
			}
		}
	}
	
	
	/**
	 * Unlike the other two offsets, this one is measured from 0 rather than from the centre, and
	 * gives the start of the level's cell. Example: sizez 6 with y 1..3 gives cells of 2, so y=1
	 * maps to 0 and y=3 to 4; with inverty the order reverses.
	 */
	public double getRackLocationOffsetz 				(int x, int y, int depth,
														 double sizex, double sizey, double sizez, 
														 boolean rotated) {
		double resolution = sizez/(getLasty()-getFirsty()+1);
		
		if (isInverty()) {
			return (getLasty()-y)*resolution;
		}
		else {
			return (y-getFirsty())*resolution;
		}
	}
	
	public String getSpace() {
		return space;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	public int getAisle() {
		return aisle;
	}

	public void setAisle(int aisle) {
		this.aisle = aisle;
	}

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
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
	
	public boolean isInvertx() {
		return invertx;
	}

	public void setInvertx(boolean invertx) {
		this.invertx = invertx;
	}

	public boolean isInverty() {
		return inverty;
	}

	public void setInverty(boolean inverty) {
		this.inverty = inverty;
	}

	public boolean isInvertDepth() {
		return invertDepth;
	}

	public void setInvertDepth(boolean invertDepth) {
		this.invertDepth = invertDepth;
	}

	@Override
	public String toString() {
		return "AbstractRack2Coordinates [space=" + space + ", aisle=" + aisle + ", side=" + side + ", firstx=" + firstx
				+ ", lastx=" + lastx + ", firsty=" + firsty + ", lasty=" + lasty + ", firstDepth=" + firstDepth
				+ ", lastDepth=" + lastDepth + ", invertx=" + invertx + ", inverty=" + inverty + ", invertDepth="
				+ invertDepth + "]";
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
				"firstDepth",
				"lastDepth",
				"invertx",
				"inverty",
				"invertDepth"
		};
	}
}
