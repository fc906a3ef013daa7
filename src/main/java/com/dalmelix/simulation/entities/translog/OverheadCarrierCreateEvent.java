/*
 * A timed simulation event that, when its onEvent runs, asks the stored creator to make a new
 * overhead carrier; the constructor passes the firing time to the base Event.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.core.Event;

public class OverheadCarrierCreateEvent extends Event
{
	private static final long serialVersionUID = 1L;
	
	protected OverheadCreator creator;

	/**
	 * Leaves creator null, so setCreator must fill it before onEvent runs.
	 */
	protected OverheadCarrierCreateEvent() { }

	public OverheadCarrierCreateEvent(long time, OverheadCreator creator)
	{
		super(time);

		this.creator = creator;
	}

	public OverheadCreator getCreator()
	{
		return creator;
	}

	public void setCreator(OverheadCreator creator)
	{
		this.creator = creator;
	}

	public void onEvent()
	{
		creator.onCreateCarrier();
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created + ", creator=" + creator + "]";
	}
	
}
