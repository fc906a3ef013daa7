/*
 * Event that tells an IRailSwitcher its output has switched, by passing the stored rail number to
 * onOutputRailSwitched when processed.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.IRailSwitcher;

public class OutputRailSwitchedEvent extends Event {

	private static final long serialVersionUID = 1L;

	protected IRailSwitcher switcher;
	
	/**
	 * The rail number is taken as the creator chose it, with no range check; the no-argument
	 * constructor leaves it at 0.
	 */
	protected int rail;
	
	/**
	 * Leaves the switcher null, so setSwitcher must run before processing.
	 */
	public OutputRailSwitchedEvent() {
	}

	public OutputRailSwitchedEvent(long time, IRailSwitcher switcher, int rail) {
		super(time);
		this.switcher = switcher;
		this.rail = rail;
	}

	@Override
	public void onEvent() {
		switcher.onOutputRailSwitched(rail);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created
				+ ", switcher=" + switcher 
				+ ", rail=" + rail + "]";
	}

	public IRailSwitcher getSwitcher() {
		return switcher;
	}

	public void setSwitcher(IRailSwitcher switcher) {
		this.switcher = switcher;
	}

	public int getRail() {
		return rail;
	}

	public void setRail(int rail) {
		this.rail = rail;
	}
	
}
