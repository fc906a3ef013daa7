/*
 * Deprecated event that calls a BinSCS's onHandleStatus at a scheduled simulation time, carrying
 * only the target entity.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.BinSCS;

@Deprecated
public class SCSHandleStatusEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	protected BinSCS scs;
	
	/**
	 * Leaves scs null until setScs runs.
	 */
	public SCSHandleStatusEvent() {
		
	}
	
	public SCSHandleStatusEvent(long time, BinSCS scs) {
		super(time);
		
		this.scs = scs;
	}

	public BinSCS getScs() {
		return scs;
	}

	public void setScs(BinSCS scs) {
		this.scs = scs;
	}

	/**
	 * Delegates entirely to BinSCS; no status value is passed in.
	 */
	@Override
	public void onEvent() {
		scs.onHandleStatus();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", scs="+scs+"]";
	}
	
}
