/*
 * Holds one name and value pair as strings in a serializable bean that Jackson reads without type
 * info.
 */
package com.dalmelix.simulation.entities.periodicactionrobot;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * A name/value parameter handed to the action executor of a periodic action robot.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class ActionParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("parameter name")
	private String name;

	/**
	 * Kept as a string; converting it to a number or another type is left to the code that reads
	 * it.
	 */
	@PropertyTooltip("parameter value")
	private String value;

	/**
	 * Leaves name and value null until they are set.
	 */
	public ActionParameter() {
	}

	public ActionParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "ActionParameter [name=" + name + ", value=" + value + "]";
	}
}
