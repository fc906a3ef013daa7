/*
 * Event that reports a waiting timeout for a bin to a PCXAFrameResponseConveyor, passing both the
 * event time and the bin.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PCXAFrameResponseConveyor;
import com.dalmelix.simulation.items.Bin;

public class PCXAFrameResponseConveyorTimeOutEvent extends Event {

	private static final long serialVersionUID = 1L;

	private Bin bin;
	private PCXAFrameResponseConveyor conveyor; 
	
	public PCXAFrameResponseConveyorTimeOutEvent() {
	}

	public PCXAFrameResponseConveyorTimeOutEvent(long time, PCXAFrameResponseConveyor conveyor, Bin bin) {
		super(time);
		this.conveyor = conveyor;
		this.bin = bin;
	}

	@Override
	public void onEvent() {
		// The handler receives the inherited time field, which is the time this event was
		// scheduled for.
		conveyor.onWaitingTimeOut(time, bin);
	}

	@Override
	public String toString() {
		// Unlike most events here, the conveyor appears as getId() rather than its own string
		// form, so the conveyor must be set before the event is logged.
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created + ", conveyor=" + conveyor.getId()
				+ ", bin= " + bin + "]";
	}

	public Bin getBin() {
		return bin;
	}

	public void setBin(Bin bin) {
		this.bin = bin;
	}

	public PCXAFrameResponseConveyor getConveyor() {
		return conveyor;
	}

	public void setConveyor(PCXAFrameResponseConveyor conveyor) {
		this.conveyor = conveyor;
	}

}
