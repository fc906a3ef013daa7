package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.AbstractFromFileCreator;
import com.dalmelix.simulation.entities.AbstractFromFileCreatorLine;

/**
 *	Event used by the simulation engine to trigger the create an item from a file on the {@link AbstractFromFileCreator}
 */
public class AbstractFromFileCreateEvent extends Event {
	/**
	 *	Automatically generated serial version ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 	The {@link AbstractFromFileCreator} to receive the onFromFileCreate() call
	 */
	protected AbstractFromFileCreator creator;
	
	/**
	 * Line handed to the creator when the event fires; neither constructor sets it, so it stays
	 * null until setLine is called.
	 */
	protected AbstractFromFileCreatorLine line;
	
	public AbstractFromFileCreateEvent() { }
	
	public AbstractFromFileCreateEvent(long time, AbstractFromFileCreator creator) {
		super(time);
		this.creator = creator;
	}

	public AbstractFromFileCreator getCreator() {
		return creator;
	}

	public void setCreator(AbstractFromFileCreator creator) {
		this.creator = creator;
	}

	public AbstractFromFileCreatorLine getLine() {
		return line;
	}

	public void setLine(AbstractFromFileCreatorLine line) {
		this.line = line;
	}

	@Override
	public void onEvent() {
		// Passes the stored line as is, including null; creator must be set first or this throws
		// NullPointerException.
		creator.onFromFileCreate(line);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", creator="+creator+", line="+line+"]";
	}
}
