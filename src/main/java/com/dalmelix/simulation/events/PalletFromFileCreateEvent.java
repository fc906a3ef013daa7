/*
 * Wakes a PalletFromFileCreator at a scheduled simulation time by calling its
 * onPalletFromFileCreate. No pallet data travels with the event, so what gets created is decided
 * by the creator.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PalletFromFileCreator;

public class PalletFromFileCreateEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	protected PalletFromFileCreator creator;
	
	/**
	 * Leaves creator null until setCreator supplies it.
	 */
	public PalletFromFileCreateEvent() {
		
	}
	
	public PalletFromFileCreateEvent(long time, PalletFromFileCreator creator) {
		super(time);
		
		this.creator = creator;
	}

	public PalletFromFileCreator getCreator() {
		return creator;
	}

	public void setCreator(PalletFromFileCreator creator) {
		this.creator = creator;
	}

	@Override
	public void onEvent() {
		creator.onPalletFromFileCreate();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", creator="+creator+"]";
	}
	
}
