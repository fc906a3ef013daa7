/*
 * Tells a PalletDestroyer, at a scheduled simulation time, to run its onDestroyPallet. The event
 * carries no pallet, so any choice of pallet is left to the destroyer.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PalletDestroyer;

public class PalletDestroyEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	protected PalletDestroyer destroyer;
	
	/**
	 * Leaves destroyer null until setDestroyer is called.
	 */
	public PalletDestroyEvent() {
		
	}
	
	public PalletDestroyEvent(long time, PalletDestroyer destroyer) {
		super(time);
		
		this.destroyer = destroyer;
	}

	public PalletDestroyer getDestroyer() {
		return destroyer;
	}

	public void setDestroyer(PalletDestroyer destroyer) {
		this.destroyer = destroyer;
	}
	
	@Override
	public void onEvent() {
		destroyer.onDestroyPallet();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", destroyer="+destroyer+"]";
	}
}
