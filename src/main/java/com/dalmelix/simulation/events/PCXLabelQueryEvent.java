/*
 * Event that asks a PCXBinLabeler to handle a query for a bin, calling onQuery with that bin when
 * processed.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PCXBinLabeler;
import com.dalmelix.simulation.items.Bin;

public class PCXLabelQueryEvent extends Event {

	private static final long serialVersionUID = 1L;

	protected PCXBinLabeler labeler;
	
	protected Bin bin;
	
	/**
	 * Leaves labeler and bin null; the setters must fill them before processing.
	 */
	public PCXLabelQueryEvent() {
	}

	public PCXLabelQueryEvent(long time, PCXBinLabeler labeler, Bin bin) {
		super(time);
		this.labeler = labeler;
		this.bin = bin;
	}

	public PCXBinLabeler getLabeler() {
		return labeler;
	}

	public void setLabeler(PCXBinLabeler labeler) {
		this.labeler = labeler;
	}

	public Bin getBin() {
		return bin;
	}

	public void setBin(Bin bin) {
		this.bin = bin;
	}

	@Override
	public void onEvent() {
		// The labeler must be non-null; the string form shows the labeler but not the bin.
		labeler.onQuery(bin);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created + ", labeler=" + labeler + "]";
	}

}
