/*
 * A serializable min/max pair whose fields are protected so subclasses can read them directly.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

/**
 * An inclusive range of values from min to max.
 */
public class PCXAFrameRange implements Serializable {

	private static final long serialVersionUID = 1L;

	protected int min;

	protected int max;

	public PCXAFrameRange() {
	}

	public PCXAFrameRange(int min, int max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * Both bounds count: with min 3 and max 5, values 3, 4 and 5 pass and 6 fails; if min exceeds
	 * max, no value passes.
	 */
	public boolean isInRange(int value) {
		return min <= value && value <= max;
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

	@Override
	public String toString() {
		// getClass gives the runtime class, so a subclass prints its own name.
		return getClass().getSimpleName() + " [min=" + min + ", max=" + max + "]";
	}
}
