/*
 * Event that reports an accumulation timeout for a bin at a PCXBinSRMTransferpoint, calling
 * onAccumulationTimeout with that bin when processed.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PCXBinSRMTransferpoint;
import com.dalmelix.simulation.items.Bin;

public class PCXAccumulationTimeoutEvent extends Event {

	private static final long serialVersionUID = 1L;

	private PCXBinSRMTransferpoint transferpoint;
	private Bin bin;
	
	/**
	 * Leaves transferpoint and bin null until the setters run; onEvent needs transferpoint to be
	 * set.
	 */
	public PCXAccumulationTimeoutEvent() {
		super();
	}

	public PCXAccumulationTimeoutEvent(long time, PCXBinSRMTransferpoint transferpoint, Bin bin) {
		super(time);
		this.transferpoint = transferpoint;
		this.bin = bin;
	}

	@Override
	public void onEvent() {
		// The bin is passed on as it is; the transferpoint decides what the timeout means for it.
		transferpoint.onAccumulationTimeout(bin);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created
				+ ", transferpoint=" + transferpoint 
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
