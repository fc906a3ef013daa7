/*
 * At its scheduled time, passes the stored item to the CubyTransferPoint's
 * onCubyLifterPutToTprConveyorEvent. The transfer point and the item come from the constructor or
 * from the setters.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.CubyTransferPoint;

public class CubyLifterPutToConveyorEvent extends Event {
	private static final long serialVersionUID = 1L;

	protected CubyTransferPoint cubyTransferPoint;
	
	protected Item item;

	public CubyLifterPutToConveyorEvent() {}
	
	public CubyLifterPutToConveyorEvent(long time, CubyTransferPoint cubyTransferPoint, Item item) {
		super(time);
		this.cubyTransferPoint = cubyTransferPoint;
		this.item = item;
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
	
	/**
	 * Nothing is checked here: a missing transfer point throws a NullPointerException, and the
	 * item is forwarded exactly as stored, even when it is null.
	 */
	@Override
	public void onEvent() {
		cubyTransferPoint.onCubyLifterPutToTprConveyorEvent(item);
	}
	
	/**
	 * The transfer point is printed under the label conveyor.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", conveyor="+cubyTransferPoint+", item="+item+"]";
	}

}
