/*
 * Signals a PalletDepalletizer that an item has been placed. When run, it calls the depalletizer's
 * onItemPlaced, and it carries no item of its own.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PalletDepalletizer;

public class DepalletizerItemPlacedEvent extends Event {
	private static final long serialVersionUID = 1L;

	protected PalletDepalletizer depalletizer;
	
	public DepalletizerItemPlacedEvent() {}
	
	public DepalletizerItemPlacedEvent(long time, PalletDepalletizer depalletizer) {
		super(time);
		this.depalletizer = depalletizer;
	}

	/**
	 * The depalletizer must be set, through the constructor or setDepalletizer, before the engine
	 * runs this event, or the call throws a NullPointerException.
	 */
	@Override
	public void onEvent() {
		depalletizer.onItemPlaced();
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", depalletizer="+depalletizer+"]";
	}

	public PalletDepalletizer getDepalletizer() {
		return depalletizer;
	}

	public void setDepalletizer(PalletDepalletizer depalletizer) {
		this.depalletizer = depalletizer;
	}
}
