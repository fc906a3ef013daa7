package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.ICreatorFromTelegram;

/**
 *	Event used by the simulation engine to trigger the creation from a telegram on the {@link ICreatorFromTelegram}
 */
public class FromTelegramCreateEvent extends Event {

	/**
	 *	Automatically generated serial version ID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 	The {@link ICreatorFromTelegram} to receive the onFromTelegramCreate() call
	 */
	protected ICreatorFromTelegram creator;
	
	/**
	 * Leaves creator null; set it before the event fires or onEvent throws NullPointerException.
	 */
	public FromTelegramCreateEvent() { }
	
	public FromTelegramCreateEvent(long time, ICreatorFromTelegram creator) {
		super(time);
		this.creator = creator;
	}

	public ICreatorFromTelegram getCreator() {
		return creator;
	}

	public void setCreator(ICreatorFromTelegram creator) {
		this.creator = creator;
	}

	@Override
	public void onEvent() {
		// No telegram is carried by the event; the creator is called with no arguments.
		creator.onFromTelegramCreate();
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", creator="+creator+"]";
	}

}
