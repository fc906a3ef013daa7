package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.IDestacker;

/**
 *	Event used by the simulation engine to trigger the pick up of an item from a destacker
 */
public class DestackedEvent extends Event {

	/**
	 *	Automatically generated serial version ID
	 */
	private static final long serialVersionUID = 1L;
	
	protected IDestacker destacker;
	protected Item item;
	
	/**
	 * Leaves destacker and item null; destacker must be set before the event fires.
	 */
	public DestackedEvent() { }
	
	public DestackedEvent(long time, IDestacker destacker, Item item) {
		super(time);
		this.destacker = destacker;
		this.item = item;
	}

	public IDestacker getDestacker() {
		return destacker;
	}

	public void setDestacker(IDestacker destacker) {
		this.destacker = destacker;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	@Override
	public void onEvent() {
		// The item is passed as stored, so a null item reaches onDestacked unchanged.
		destacker.onDestacked(item);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", destacker="+destacker+", item="+item+"]";
	}

}
