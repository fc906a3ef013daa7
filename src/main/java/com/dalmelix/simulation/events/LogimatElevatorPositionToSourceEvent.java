/*
 * Holds a final Logimat reference fixed at construction, together with the event time, and on
 * processing calls onPositionToSource, leaving the next step to the Logimat.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.Logimat;

/**
 * Logimat's elevator has reached correct level before lowering a tray.
 *
 */
public class LogimatElevatorPositionToSourceEvent extends Event {

	private static final long serialVersionUID = 1L;
	
	private final Logimat logimat;
	
	public LogimatElevatorPositionToSourceEvent(long time, Logimat logimat) {
		super(time);
		this.logimat = logimat;
	}


	@Override
	public void onEvent() {
		logimat.onPositionToSource();
	}

	@Override
	public String toString() {
		// The string form omits the Logimat, so log lines show only the timing fields.
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created + "]";
	}
}
