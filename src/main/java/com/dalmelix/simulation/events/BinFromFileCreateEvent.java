package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.BinFromFileCreator;

/**
 *	Event used by the simulation engine to trigger the create a bin from a file on the {@link BinFromFileCreator}
 */
public class BinFromFileCreateEvent extends Event {
	/**
	 *	Automatically generated serial version ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 	The {@link BinFromFileCreator} to receive the onBinFromFileCreate() call
	 */
	protected BinFromFileCreator creator;
	
	/**
	 * Leaves creator null; set it before the event fires or onEvent throws NullPointerException.
	 */
	public BinFromFileCreateEvent() { }
	
	public BinFromFileCreateEvent(long time, BinFromFileCreator creator) {
		super(time);
		this.creator = creator;
	}

	public BinFromFileCreator getCreator() {
		return creator;
	}

	public void setCreator(BinFromFileCreator creator) {
		this.creator = creator;
	}

	@Override
	public void onEvent() {
		// Unlike AbstractFromFileCreateEvent, no line is passed; the creator is called with no
		// arguments.
		creator.onBinFromFileCreate();
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", creator="+creator+"]";
	}
}
