package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

/**
 * Class for a logical overlay of a bin conveyor containing a function point number and a direction.
 * Provides a getter for the field names.
 * 
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class BinOverlay implements Serializable {
	private static final long serialVersionUID = 1L;
	@PropertyTooltip(value="function point number of the logical overlay")
	protected int functionPoint; // number of logical function point
	@PropertyTooltip(value="direction number of the logical overlay")
	protected int direction; // direction of this logical function point
	
	public BinOverlay() {
	}

	public BinOverlay(int functionPoint,int direction) {
		this.functionPoint = functionPoint;
		this.direction = direction;
	}
	
	@JsonProperty("com.dalmelix.simulation.entities.BinOverlay")
	public void deserialize(BinOverlay r) {
		// Jackson calls this for the property named by the fully qualified class name and copies
		// both fields from the parsed instance.
		this.functionPoint = r.getFunctionPoint();
		this.direction = r.getDirection();
	}
	
	/**
	 * A new array is returned on each call. The names must stay equal to the field names and keep
	 * this order.
	 */
	static public String[] getFieldNames() {
		return new String[] {
			"functionPoint",
			"direction"
		};
	}

	public int getFunctionPoint() {
		return functionPoint;
	}

	public void setFunctionPoint(int functionPoint) {
		this.functionPoint = functionPoint;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	@Override
	public String toString() {
		return "BinConveyorOverlay [functionPoint=" + functionPoint + ", direction=" + direction + "]";
	}
	
}
