/*
 * Event that, when processed, passes its item to onLiftedUp on the ILifter it holds.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.ILifter;

/**
 * The item at the lift is completely up now.
 */
public class LiftedUpEvent extends Event {

	private static final long serialVersionUID = 1L;

	protected ILifter lifter;
	
	protected Item item;
	
	public LiftedUpEvent() {
	}

	/**
	 * Assigns the inherited time field directly, after the implicit no-argument parent constructor
	 * has run.
	 */
	public LiftedUpEvent(long time, ILifter lifter, Item item) {
		this.time = time;
		this.lifter = lifter;
		this.item = item;
	}

	public ILifter getLifter() {
		return lifter;
	}

	public void setLifter(ILifter lifter) {
		this.lifter = lifter;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	@Override
	public void onEvent() {
		// A null lifter would throw here, while the item is handed over as it is.
		lifter.onLiftedUp(item);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time 
				+ ", order=" + order 
				+ ", created=" + created 
				+ ", lifter=" + lifter 
				+ ", item=" + item + "]";
	}

}
