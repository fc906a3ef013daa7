/*
 * Asks a PCXBinConveyor, at a scheduled simulation time, to handle a station query for one bin by
 * calling its handleStationQuery. The conveyor and bin come from the constructor or the setters
 * and are read only when the event fires.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PCXBinConveyor;
import com.dalmelix.simulation.items.Bin;

public class PCXStationQueryEvent extends Event {

	private static final long serialVersionUID = 1L;

	private PCXBinConveyor conveyor;
	
	private Bin bin;

	/**
	 * Leaves conveyor and bin null; set both before the event fires.
	 */
	public PCXStationQueryEvent() {

	}

	public PCXStationQueryEvent(long time, PCXBinConveyor conveyor, Bin bin) {
		super(time);
		this.conveyor = conveyor;
		this.bin = bin;
	}

	@Override
	public void onEvent() {
		conveyor.handleStationQuery(bin);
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
