/*
 * Carries a lifter's get acknowledgement to a CubyTransferPoint: when run, it calls
 * onCubyLifterGetAckEvent with the item and with a y value read from the item's "y" integer tag
 * when the event was built.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.CubyTransferPoint;

public class CubyLifterGetAckEvent extends Event {
	private static final long serialVersionUID = 1L;

	protected CubyTransferPoint cubyTransferPoint;
	
	protected Item item;
	
	protected int y;

	public CubyLifterGetAckEvent() {}
	
	public CubyLifterGetAckEvent(long time, CubyTransferPoint cubyTransferPoint, Item item) {
		super(time);
		this.cubyTransferPoint = cubyTransferPoint;
		this.item = item;
		// The tag is read only once, here, so the item must be non-null. A later change to the
		// tag, or a call to setItem, leaves y unchanged, and the no-argument constructor leaves y
		// at 0.
		y = item.getIntegerTag("y");
	}

	public CubyTransferPoint getCubyTransferPoint() {
		return cubyTransferPoint;
	}

	public void setCubyTransferPoint(CubyTransferPoint cubyTransferPoint) {
		this.cubyTransferPoint = cubyTransferPoint;
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
	}
	
	@Override
	public void onEvent() {
		cubyTransferPoint.onCubyLifterGetAckEvent(item, y);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", conveyor="+cubyTransferPoint+", item="+item+"]";
	}

}
