/*
 * Serializable bean for one compartement of a navette rack, stored as its first and last x
 * position. It only holds the two values and does not check their order.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * A compartement of a navette rack, from startx to stopx.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class BinNavetteCompartement implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("first x position of the compartement")
	private int startx;

	@PropertyTooltip("last x position of the compartement")
	private int stopx;

	public BinNavetteCompartement() {
	}

	/**
	 * Convenience constructor for code that creates compartements directly; the empty one allows
	 * bean-style loading.
	 */
	public BinNavetteCompartement(int startx, int stopx) {
		this.startx = startx;
		this.stopx = stopx;
	}

	public int getStartx() {
		return startx;
	}

	public void setStartx(int startx) {
		this.startx = startx;
	}

	public int getStopx() {
		return stopx;
	}

	public void setStopx(int stopx) {
		this.stopx = stopx;
	}

	@Override
	public String toString() {
		return "BinNavetteCompartement [startx=" + startx + ", stopx=" + stopx + "]";
	}
}
