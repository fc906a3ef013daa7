/*
 * Keeps a final Logimat reference set with the event time and, when processed, calls
 * onRackToElevator so the Logimat can carry on.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.Logimat;

/**
 * Tray has been retrieved from Logimat
 *
 */
public class LogimatRackToElevatorEvent extends Event {

	private static final long serialVersionUID = 1L;
	
	private final Logimat logimat;
	
	public LogimatRackToElevatorEvent(long time, Logimat logimat) {
		super(time);
		this.logimat = logimat;
	}


	@Override
	public void onEvent() {
		logimat.onRackToElevator();
	}

	@Override
	public String toString() {
		// The Logimat is not part of the string form.
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created + "]";
	}

}
