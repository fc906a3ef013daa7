/*
 * At its scheduled time, passes the stored item to an ILifter's onDroppedDown; the lifter and the
 * item come from the constructor or from the setters.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.ILifter;

public class DroppedDownEvent extends Event {
	private static final long serialVersionUID = 1L;
	protected ILifter lifter;
	protected Item item;
	
	public DroppedDownEvent() {	
	}

	/**
	 * Writes the inherited time field directly, after the parent's no-argument constructor has
	 * run, instead of passing the time to the parent constructor.
	 */
	public DroppedDownEvent(long time, ILifter lifter, Item item) {
		this.time=time;
		this.lifter=lifter;
		this.item=item;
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
		lifter.onDroppedDown(item);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", lifter="+lifter+", item="+item+"]";
	}
}
