/*
 * Triggers a PCXBinConveyor's handleTubQuery for one bin at a scheduled simulation time. It
 * follows the same pattern as the station query event and differs only in the conveyor method it
 * calls.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.items.Bin;

public class PCXTubQueryEvent extends Event {

	private static final long serialVersionUID = 1L;

	private PCXBinConveyor conveyor;
	
	private Bin bin;

	/**
	 * Leaves conveyor and bin null; both setters must run before the event fires.
	 */
	public PCXTubQueryEvent() {

	}

	public PCXTubQueryEvent(long time, PCXBinConveyor conveyor, Bin bin) {
		super(time);
		this.conveyor = conveyor;
		this.bin = bin;
	}

	/**
	 * Returns nothing; any outcome lives in the conveyor's state.
	 */
	@Override
	public void onEvent() {
		conveyor.handleTubQuery(bin);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time + ", order="
				+ order + ", created=" + created + ", conveyor=" + conveyor
				+ ", bin=" + bin + "]";
	}

	public PCXBinConveyor getConveyor() {
		return conveyor;
	}

	public void setConveyor(PCXBinConveyor conveyor) {
		this.conveyor = conveyor;
	}

	public Bin getBin() {
		return bin;
	}

	public void setBin(Bin bin) {
		this.bin = bin;
	}

}
