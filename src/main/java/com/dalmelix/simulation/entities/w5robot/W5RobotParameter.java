/*
 * Holds one key and value pair as strings in a serializable bean that Jackson reads without type
 * info.
 */
package com.dalmelix.simulation.entities.w5robot;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * A key/value parameter handed to a W5 robot.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class W5RobotParameter implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("parameter key")
	private String key;

	/**
	 * Kept as a string; any conversion is left to the code that reads it.
	 */
	@PropertyTooltip("parameter value")
	private String value;

	/**
	 * Leaves key and value null until they are set.
	 */
	public W5RobotParameter() {
	}

	public W5RobotParameter(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "W5RobotParameter [key=" + key + ", value=" + value + "]";
	}
}
