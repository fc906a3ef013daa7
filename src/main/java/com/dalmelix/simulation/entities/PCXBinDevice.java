/*
 * Pairs configured device data, which Java serialization keeps, with a runtime currentState, which
 * it drops. currentState changes only through its setter; the class never copies state into it.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * An I/O or sensor of a PCX bin conveyor: its name, its device key and the state it starts with.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class PCXBinDevice implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("name of the I/O or sensor")
	private String name;

	@PropertyTooltip("device key as known by the PCX controller")
	private String device;

	@PropertyTooltip("initial state after reset")
	private int state;

	/**
	 * Transient, so Java serialization skips it and it reads 0 on a new or deserialized object
	 * until set.
	 */
	private transient int currentState;

	public PCXBinDevice() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getCurrentState() {
		return currentState;
	}

	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	@Override
	public String toString() {
		// Leaves out currentState, so the text shows the configured start state, not the live one.
		return "PCXBinDevice [name=" + name + ", device=" + device + ", state=" + state + "]";
	}
}
