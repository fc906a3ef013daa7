package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.AbstractCreator;

/**
 *	Event used by the simulation engine to trigger the creation of an item on the {@link AbstractCreator}
 */
public class ItemCreateEvent extends Event {

	/**
	 *	Automatically generated serial version ID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 	The {@link AbstractCreator} to receive the onCreateItem() call 
	 */
	protected AbstractCreator creator;
	
	/**
	 * Leaves creator null; set it before the event fires or onEvent throws NullPointerException.
	 */
	public ItemCreateEvent() { }
	
	public ItemCreateEvent(long time, AbstractCreator creator) {
		super(time);
		this.creator = creator;
	}

	public AbstractCreator getCreator() {
		return creator;
	}

	public void setCreator(AbstractCreator creator) {
		this.creator = creator;
	}

	@Override
	public void onEvent() {
		// Each firing makes exactly one onCreateItem call; the event itself carries no item.
		creator.onCreateItem();
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", creator="+creator+"]";
	}

}
