/*
 * Serializable bean holding one filling state rule of a bin controller: area, group, the minimum
 * and maximum item counts, the telegram position and the reported state. The values are stored as
 * given, with no validation and no behaviour beyond getters, setters and a toString that lists all
 * six fields. Jackson type info is switched off for it.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * A filling state rule of a bin controller: within an area, a group whose item count lies between min and max reports the given state at the given position (TT31).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class BinFillingState implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("area of the filling state request")
	private int area;

	@PropertyTooltip("filling state group")
	private String group;

	@PropertyTooltip("minimum number of items")
	private int min;

	@PropertyTooltip("maximum number of items")
	private int max;

	@PropertyTooltip("position of the state in the telegram")
	private int position;

	@PropertyTooltip("state value reported")
	private int state;

	/**
	 * The no-argument constructor lets editors and deserializers build the rule; the int fields
	 * start at 0 and group starts as null.
	 */
	public BinFillingState() {
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "BinFillingState [area=" + area + ", group=" + group + ", min=" + min + ", max=" + max + ", position=" + position + ", state=" + state + "]";
	}
}
