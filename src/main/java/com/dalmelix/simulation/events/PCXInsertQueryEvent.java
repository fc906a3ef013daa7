/*
 * Event that asks a PCXBinInserter to handle a query for a bin, calling onQuery with that bin when
 * processed.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PCXBinInserter;
import com.dalmelix.simulation.items.Bin;

public class PCXInsertQueryEvent extends Event {

	private static final long serialVersionUID = 1L;

	protected PCXBinInserter inserter;
	
	protected Bin bin;
	
	/**
	 * Leaves inserter and bin null; the setters must fill them before processing.
	 */
	public PCXInsertQueryEvent() {
	}

	public PCXInsertQueryEvent(long time, PCXBinInserter inserter, Bin bin) {
		super(time);
		this.inserter = inserter;
		this.bin = bin;
	}

	public PCXBinInserter getInserter() {
		return inserter;
	}

	public void setInserter(PCXBinInserter inserter) {
		this.inserter = inserter;
	}

	public Bin getBin() {
		return bin;
	}

	public void setBin(Bin bin) {
		this.bin = bin;
	}

	@Override
	public void onEvent() {
		// The inserter must be non-null; the string form shows the inserter but not the bin.
		inserter.onQuery(bin);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created + ", inserter=" + inserter + "]";
	}

}
