/*
 * Calls a BinSCS2Lift's onHandleStatus at a scheduled simulation time. No other data travels with
 * the event, so the lift works from its own state.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.BinSCS2Lift;

public class SCS2HandleStatusEvent extends Event {
	
	private static final long serialVersionUID = 1L;

	protected BinSCS2Lift lift;
	
	/**
	 * Leaves lift null until setLift runs.
	 */
	public SCS2HandleStatusEvent() {
		
	}
	
	public SCS2HandleStatusEvent(long time, BinSCS2Lift lift) {
		super(time);
		
		this.lift = lift;
	}

	public BinSCS2Lift getLift() {
		return lift;
	}

	public void setLift(BinSCS2Lift lift) {
		this.lift = lift;
	}

	@Override
	public void onEvent() {
		lift.onHandleStatus();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", lift="+lift+"]";
	}
	
}
