/*
 * Holds one waypoint code, the previous waypoint whose weasels are masked, in a serializable bean
 * that Jackson reads without type info.
 */
package com.dalmelix.simulation.entities.weasel;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * Masks a waypoint for weasels coming from the given waypoint code.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class WeaselMaskStrategy implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * An int code, so an instance built without arguments holds 0 until setFrom is called.
	 */
	@PropertyTooltip("waypoint code of the previous waypoint")
	private int from;

	public WeaselMaskStrategy() {
	}

	public WeaselMaskStrategy(int from) {
		this.from = from;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	@Override
	public String toString() {
		return "WeaselMaskStrategy [from=" + from + "]";
	}
}
