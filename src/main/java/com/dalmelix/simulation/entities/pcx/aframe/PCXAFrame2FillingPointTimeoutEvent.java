/*
 * Simulation event that the filling point schedules after a pile drop; when it fires, it hands its
 * time and bin to PCXAFrame2FillingPoint.onWaitingTimeOut, which decides whether the box is
 * released.
 */
package com.dalmelix.simulation.entities.pcx.aframe;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.items.Bin;

public class PCXAFrame2FillingPointTimeoutEvent extends Event {

	private static final long serialVersionUID = 1L;
	private Bin bin;
	private PCXAFrame2FillingPoint fillingPoint;

	public PCXAFrame2FillingPointTimeoutEvent() {
	}

	/**
	 * The filling point itself uses the no-arg constructor followed by setTime, setBin and
	 * setConveyor.
	 */
	public PCXAFrame2FillingPointTimeoutEvent(long time, PCXAFrame2FillingPoint fillingPoint, Bin bin) {
		super(time);
		this.fillingPoint = fillingPoint;
		this.bin = bin;
	}

	@Override
	public void onEvent() {
		// Needs fillingPoint to be set by the constructor or by setConveyor; toString also reads
		// its id.
		this.fillingPoint.onWaitingTimeOut(this.time, bin);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " [time=" + this.time + ", order=" + this.order + ", created="
				+ this.created + ", conveyor=" + this.fillingPoint.getId() + ", bin= " + bin + "]";
	}

	public Bin getBin() {
		return bin;
	}

	public void setBin(Bin bin) {
		this.bin = bin;
	}

	public PCXAFrame2FillingPoint getConveyor() {
		return fillingPoint;
	}

	public void setConveyor(PCXAFrame2FillingPoint conveyor) {
		this.fillingPoint = conveyor;
	}
}
