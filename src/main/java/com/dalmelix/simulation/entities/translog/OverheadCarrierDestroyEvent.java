/*
 * A timed simulation event whose onEvent calls onDestroyOverheadCarrier on the stored destroyer,
 * with the firing time handed to the base Event and toString reporting time, order, created and
 * destroyer.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.core.Event;

public class OverheadCarrierDestroyEvent extends Event
{
	private final static long serialVersionUID = 1;
	
	protected OverheadDestroyer destroyer;
	
	/**
	 * Leaves destroyer null, so setDestroyer must fill it before onEvent runs.
	 */
	public OverheadCarrierDestroyEvent()
	{ }
	
	public OverheadCarrierDestroyEvent(long time, OverheadDestroyer destroyer)
	{
		super(time);
		
		this.destroyer = destroyer;
	}
	
	public OverheadDestroyer getDestroyer()
	{
		return destroyer;
	}
	
	public void setDestroyer(OverheadDestroyer destroyer)
	{
		this.destroyer = destroyer;
	}
	
	public void onEvent()
	{
		destroyer.onDestroyOverheadCarrier();
	}
	
	@Override
	public String toString()
	{
		return getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created + ", destroyer=" + destroyer + "]";
	}
}
