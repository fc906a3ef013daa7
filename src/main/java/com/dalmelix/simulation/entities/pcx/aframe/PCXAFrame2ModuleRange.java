/*
 * Selects A-frame modules either as a whole through allModules or as a range from..to. The three
 * fields are set independently: when allModules is true, from and to are still stored and printed.
 */
package com.dalmelix.simulation.entities.pcx.aframe;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * A range of A-frame modules (from..to), or all modules.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class PCXAFrame2ModuleRange implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("applies to all modules")
	private boolean allModules;

	@PropertyTooltip("first module")
	private int from;

	/**
	 * Going by the first module and last module tooltips, both ends belong to the range.
	 */
	@PropertyTooltip("last module")
	private int to;

	public PCXAFrame2ModuleRange() {
	}

	/**
	 * Stores the values as given; for example (false, 3, 5) describes modules 3, 4 and 5. No check
	 * is made that from is not above to.
	 */
	public PCXAFrame2ModuleRange(boolean allModules, int from, int to) {
		this.allModules = allModules;
		this.from = from;
		this.to = to;
	}

	public boolean isAllModules() {
		return allModules;
	}

	public void setAllModules(boolean allModules) {
		this.allModules = allModules;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	@Override
	public String toString() {
		return "PCXAFrame2ModuleRange [allModules=" + allModules + ", from=" + from + ", to=" + to + "]";
	}
}
