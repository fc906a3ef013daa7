/*
 * When run, asks a BinFlexiRoamingShuttle to handle a status request, always with the argument 0.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.BinFlexiRoamingShuttle;

public class BlockCrossingEvent extends Event {
	private static final long serialVersionUID = 1L;
	protected BinFlexiRoamingShuttle roamingShuttle;
	
	public BlockCrossingEvent() {
		
	}
	
	/**
	 * Writes the inherited time field directly, after the parent's no-argument constructor has
	 * run, instead of passing the time to the parent constructor.
	 */
	public BlockCrossingEvent(long time, BinFlexiRoamingShuttle roamingShuttle) {
		this.time = time;
		this.roamingShuttle = roamingShuttle;
	}
	
	@Override
	public void onEvent() {
		roamingShuttle.handleStatusRequest(0);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", roamingShuttle="+roamingShuttle+"]";
	}

}
