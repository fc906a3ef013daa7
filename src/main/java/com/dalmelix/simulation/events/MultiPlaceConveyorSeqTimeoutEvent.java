/*
 * Event that reports an exceeded sequencing timeout for one item to an
 * IPalletMultiplaceConveyorSeqTimeoutHandler, whose onSequencingTimeoutExceeded receives that
 * item.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.IPalletMultiplaceConveyorSeqTimeoutHandler;

public class MultiPlaceConveyorSeqTimeoutEvent extends Event {

	private static final long serialVersionUID = 1L;
	
	protected IPalletMultiplaceConveyorSeqTimeoutHandler handler; 
	private Item item;
	
	public MultiPlaceConveyorSeqTimeoutEvent() {
	}

	/**
	 * The time goes to the Event constructor; the handler and item are stored and used as they are
	 * when the event runs.
	 */
	public MultiPlaceConveyorSeqTimeoutEvent(long time, IPalletMultiplaceConveyorSeqTimeoutHandler handler, Item item) {
		super(time);
		this.handler = handler;
		this.item = item;
	}
	
	public IPalletMultiplaceConveyorSeqTimeoutHandler getHandler() {
		return handler;
	}

	public void setHandler(IPalletMultiplaceConveyorSeqTimeoutHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onEvent() {
		// The handler must be non-null; the item is passed on without checks.
		handler.onSequencingTimeoutExceeded(item);
	}

	@Override
	public String toString() {
		// The string form lists the handler but not the item.
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created 
				+ ", handler=" + handler + "]";
	}
	
}
