/*
 * Names one centering location as a single point in a coordinate space, optionally tied to one
 * item type. Jackson fills it through deserialize, which receives a nested object under the fully
 * qualified class name. containsRackLocation matches a queried location exactly on x and depth,
 * with y optional.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class AbstractRack2CenteringLocation implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("coordinate space")
	@StringProperty(allowEmpty=false)
	protected String space;
	
	@PropertyTooltip("X coordinate")
	@IntegerProperty(min=1)
	protected int x;

	@PropertyTooltip("Y coordinate")
	@IntegerProperty(min=1)
	protected int y;
	
	/**
	 * Carries no editor annotations, unlike x and y, and containsRackLocation compares it exactly.
	 */
	protected int depth;
	
	@PropertyTooltip("MFS configuration: name of the item type which this centering location is used for.<br>"+
					 "leave empty if the location is used for all types.<br>" +
					 "configure multiple entries for the same location if for multiple types.")
	@StringProperty(allowedProvider="itemTypeNames", allowOtherEmpty = true, allowOther=true)
	protected String mfsItemType;
	
	public AbstractRack2CenteringLocation 		() { super(); }
	
	/**
	 * Delegates with an empty item type, which the tooltip defines as a location used for all
	 * types.
	 */
	public AbstractRack2CenteringLocation 		(String space, int x, int y, int depth) { 
		this(space, x, y, depth, "");
	}

	public AbstractRack2CenteringLocation 		(String space, int x, int y, int depth, String itemType) {
		this();
	
		this.space = space;
		this.x = x;
		this.y = y;
		this.depth = depth;
		this.mfsItemType = itemType;
	}

	/**
	 * Copies space, coordinates and mfsItemType from the nested object; a missing mfsItemType
	 * becomes "".
	 */
	@JsonProperty("com.dalmelix.simulation.entities.AbstractRack2CenteringLocation")
	public void deserialize 			(AbstractRack2CenteringLocation r) 	{
		this.space = r.space;
		this.x = r.x;
		this.y = r.y;
		this.depth = r.depth;
		this.mfsItemType = r.mfsItemType != null ? r.mfsItemType : "";
	}
	
	/**
	 * Requires an exact match on x and depth, and a negative _y skips the y comparison. Example:
	 * for x=4, y=2, depth=1, the call (4, -1, 1) returns true and (4, 3, 1) returns false. Neither
	 * space nor mfsItemType is compared.
	 */
	public boolean containsRackLocation (int _x, int _y, int _depth) {

		if (x == _x && 
			(_y < 0 || y == _y) && 
			depth == _depth) {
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

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	
	public String getMfsItemType() {
		return mfsItemType;
	}

	public void setMfsItemType(String mfsItemTypeName) {
		this.mfsItemType = mfsItemTypeName;
	}

	/**
	 * Omits mfsItemType, so two entries that differ only in item type print the same.
	 */
	@Override
	public String toString() {
		return "AbstractRack2CenteringLocation [space=" + space + ", x=" + x + ", y=" + y + ", depth=" + depth + "]";
	}

	public static String[] getFieldNames() {
		return new String[] {
				"space",
				"x",
				"y",
				"depth",
				"mfsItemType"
		};
	}
}
