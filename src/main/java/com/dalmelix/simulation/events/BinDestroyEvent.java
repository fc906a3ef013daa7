package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.BinDestroyer;

/**
 *	Event used by the simulation engine to trigger the destruction of a bin on the {@link BinDestroyer}
 */
public class BinDestroyEvent extends Event {

	/**
	 *	Automatically generated serial version ID
	 */
	private static final long serialVersionUID = 1L;

	protected BinDestroyer destroyer;
	
	/**
	 * Leaves destroyer null; setDestroyer must be called before the event fires or onEvent throws
	 * NullPointerException.
	 */
	public BinDestroyEvent() { }
	
	public BinDestroyEvent(long time, BinDestroyer destroyer) {
		super(time);
		this.destroyer = destroyer;
	}


	public BinDestroyer getDestroyer() {
		return destroyer;
	}

	public void setDestroyer(BinDestroyer destroyer) {
		this.destroyer = destroyer;
	}

	@Override
	public void onEvent() {
		// Only the destroyer is notified; the event holds no reference to a bin.
		destroyer.onDestroyBin();
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", destroyer="+destroyer+"]";
	}

}
