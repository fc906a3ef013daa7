/*
 * Reports a pallet to an IDeviatingCompletionHandler at a scheduled simulation time by calling its
 * onDeviatingCompletion. Because the handler is typed by the interface, any entity that implements
 * it can be the target, and this one event class serves all of them.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.IDeviatingCompletionHandler;
import com.dalmelix.simulation.items.Pallet;

public class PalletDeviatingCompletionEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	protected IDeviatingCompletionHandler handler;
	
	protected Pallet pallet;
	
	/**
	 * Leaves handler and pallet null; setHandler and setPallet must fill them before the event
	 * fires.
	 */
	public PalletDeviatingCompletionEvent() {
		
	}
	
	public PalletDeviatingCompletionEvent(long time, IDeviatingCompletionHandler handler, Pallet pallet) {
		super(time);
		
		this.handler = handler;
		this.pallet = pallet;
	}

	public IDeviatingCompletionHandler getHandler() {
		return handler;
	}

	public void setHandler(IDeviatingCompletionHandler handler) {
		this.handler = handler;
	}

	public Pallet getPallet() {
		return pallet;
	}

	public void setPallet(Pallet pallet) {
		this.pallet = pallet;
	}

	@Override
	public void onEvent() {
		handler.onDeviatingCompletion(pallet);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", handler="+handler+", pallet="+pallet+"]";
	}
}
