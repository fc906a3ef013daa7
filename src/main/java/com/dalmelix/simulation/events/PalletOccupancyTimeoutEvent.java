/*
 * Calls onOccupancyTimeout with a pallet on a TT08xxPalletConveyor at a scheduled simulation time.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.IDeviatingCompletionHandler;
import com.dalmelix.simulation.entities.TT08xxPalletConveyor;
import com.dalmelix.simulation.items.Pallet;

public class PalletOccupancyTimeoutEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	protected TT08xxPalletConveyor handler;
	
	protected Pallet pallet;
	
	/**
	 * Leaves handler and pallet null until the setters run.
	 */
	public PalletOccupancyTimeoutEvent() {
		
	}
	
	public PalletOccupancyTimeoutEvent(long time, TT08xxPalletConveyor handler, Pallet pallet) {
		super(time);
		
		this.handler = handler;
		this.pallet = pallet;
	}

	/**
	 * Returns the conveyor typed only as IDeviatingCompletionHandler, which compiles because
	 * TT08xxPalletConveyor is one. Callers that need onOccupancyTimeout must cast back, while
	 * setHandler still requires the concrete conveyor.
	 */
	public IDeviatingCompletionHandler getHandler() {
		return handler;
	}

	public void setHandler(TT08xxPalletConveyor handler) {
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
		handler.onOccupancyTimeout(pallet);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", handler="+handler+", pallet="+pallet+"]";
	}
}
