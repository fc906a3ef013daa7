/*
 * Calls a BinSCS2's onPositioningFinished at a scheduled simulation time, carrying only the target
 * entity.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.BinSCS2;

public class SCS2PositioningFinishedEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	protected BinSCS2 scs;
	
	/**
	 * Leaves scs null until setScs runs; firing earlier throws a NullPointerException.
	 */
	public SCS2PositioningFinishedEvent() {
		
	}
	
	public SCS2PositioningFinishedEvent(long time, BinSCS2 scs) {
		super(time);
		
		this.scs = scs;
	}

	public BinSCS2 getScs() {
		return scs;
	}

	public void setScs(BinSCS2 scs) {
		this.scs = scs;
	}

	/**
	 * All follow-up after positioning lives in the BinSCS2.
	 */
	@Override
	public void onEvent() {
		scs.onPositioningFinished();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", scs="+scs+"]";
	}
	
}
