/*
 * Hands a bin to a PCXBinSRMTransferpoint's onStockInQuery at a scheduled simulation time. The
 * transferpoint and bin are plain references held until the event fires. For tracing, toString
 * reports them beside the inherited time, order and created values.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PCXBinSRMTransferpoint;
import com.dalmelix.simulation.items.Bin;

public class PCXStockInQueryEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	private PCXBinSRMTransferpoint transferpoint;
	
	private Bin bin;

	/**
	 * Without arguments the transferpoint stays null, and onEvent then fails with a
	 * NullPointerException unless setTransferpoint runs first.
	 */
	public PCXStockInQueryEvent() {
	
	}

	public PCXStockInQueryEvent(long time, PCXBinSRMTransferpoint transferpoint, Bin bin) {
		super(time);
		this.transferpoint = transferpoint;
		this.bin = bin;
	}

	@Override
	public void onEvent() {
		transferpoint.onStockInQuery(bin);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time + ", order="
				+ order + ", created=" + created + ", transferpoint=" + transferpoint
				+ ", bin=" + bin + "]";
	}

	public PCXBinSRMTransferpoint getTransferpoint() {
		return transferpoint;
	}

	public void setTransferpoint(PCXBinSRMTransferpoint transferpoint) {
		this.transferpoint = transferpoint;
	}

	public Bin getBin() {
		return bin;
	}

	public void setBin(Bin bin) {
		this.bin = bin;
	}
	
	

}
