/*
 * Event that reports a printed insert order by passing the PCXBinInsertOrder to the
 * PCXBinInserter's onPrinted when processed.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PCXBinInsertOrder;
import com.dalmelix.simulation.entities.PCXBinInserter;

public class PCXInsertedEvent extends Event {

	private static final long serialVersionUID = 1L;

	protected PCXBinInserter inserter;
	
	protected PCXBinInsertOrder insertOrder;
	
	/**
	 * Leaves inserter and insertOrder null; both setters must run before processing, since onEvent
	 * calls the inserter directly.
	 */
	public PCXInsertedEvent() {
	}

	public PCXInsertedEvent(long time, PCXBinInserter inserter, PCXBinInsertOrder insertOrder) {
		super(time);
		this.inserter = inserter;
		this.insertOrder = insertOrder;
	}

	public PCXBinInserter getInserter() {
		return inserter;
	}

	public void setInserter(PCXBinInserter inserter) {
		this.inserter = inserter;
	}

	public PCXBinInsertOrder getInsertOrder() {
		return insertOrder;
	}

	public void setInsertOrder(PCXBinInsertOrder insertOrder) {
		this.insertOrder = insertOrder;
	}

	@Override
	public void onEvent() {
		// The order object is forwarded as it is, so changes made to it through setInsertOrder
		// before processing are what the inserter sees.
		inserter.onPrinted(insertOrder);
	}
	
	@Override
	public String toString() {
		// The insert order is left out of the string form.
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created + ", inserter=" + inserter + "]";
	}

}
