/*
 * Tells an IRailSwitcher that its input rail has switched. At the scheduled time, it calls
 * onInputRailSwitched with the rail number stored by the constructor or by setRail.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.IRailSwitcher;

public class InputRailSwitchedEvent extends Event {
	private static final long serialVersionUID = 1L;

	protected IRailSwitcher switcher;
	
	protected int rail;
	
	public InputRailSwitchedEvent() {}
	
	public InputRailSwitchedEvent(long time, IRailSwitcher switcher, int rail) {
		super(time);
		this.switcher = switcher;
		this.rail = rail;
	}

	/**
	 * A null switcher throws a NullPointerException here; the rail number is passed on as stored,
	 * with no range check.
	 */
	@Override
	public void onEvent() {
		switcher.onInputRailSwitched(rail);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", switcher="+switcher+", rail="+rail+"]";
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
