/*
 * Serializable bean for one lane of a case sequence conveyor. It only stores the four configured
 * values and has no behaviour beyond getters, setters and a toString that lists them. Jackson type
 * info is switched off, so its JSON carries no type id.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * A lane of a case sequence conveyor: the conveyor (alias id) feeding it, its lane number, the place it leads to and a delay.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class BinCaseSequenceLane implements Serializable {
	/**
	 * A fixed serialVersionUID stops Java serialization from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("alias id of the conveyor feeding the lane")
	private String conveyor;

	@PropertyTooltip("lane number")
	private int lane;

	@PropertyTooltip("place (1-based) on the sequence conveyor")
	private int place;

	@PropertyTooltip("delay in ms before the transfer")
	private int delay;

	/**
	 * The no-argument constructor allows bean-style creation; the fields stay null or 0 until they
	 * are set.
	 */
	public BinCaseSequenceLane() {
	}

	public String getConveyor() {
		return conveyor;
	}

	public void setConveyor(String conveyor) {
		this.conveyor = conveyor;
	}

	public int getLane() {
		return lane;
	}

	public void setLane(int lane) {
		this.lane = lane;
	}

	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	@Override
	public String toString() {
		return "BinCaseSequenceLane [conveyor=" + conveyor + ", lane=" + lane + ", place=" + place + ", delay=" + delay + "]";
	}
}
