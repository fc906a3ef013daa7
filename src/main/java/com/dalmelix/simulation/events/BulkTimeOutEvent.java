/*
 * Fires the bulk timeout of a VirtualConveyor: at its scheduled time it calls the conveyor's
 * onBulkTimeout.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.VirtualConveyor;

public class BulkTimeOutEvent extends Event{
	private static final long serialVersionUID = 1L;
	private VirtualConveyor conveyor;
	
	public BulkTimeOutEvent() {
		
	}

	/**
	 * Assigns the inherited time field directly, after the parent's no-argument constructor has
	 * run, rather than passing the time up to the parent.
	 */
	public BulkTimeOutEvent(long time, VirtualConveyor conveyor) {
		this.time= time;
		this.conveyor = conveyor;
	}

	public VirtualConveyor getConveyor() {
		return conveyor;
	}

	public void setConveyor(VirtualConveyor conveyor) {
		this.conveyor = conveyor;
	}

	@Override
	public void onEvent() {
		conveyor.onBulkTimeout();
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", conveyor="+conveyor+"]";
	}
}
