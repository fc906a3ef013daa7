/*
 * Scheduled event that sets a chute's malfunction flag to the given value, then asks the chute's
 * sorter for a status update so the change is reported.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Event;

public class PickingSorterChuteMalFunctionEvent extends Event {
	private static final long serialVersionUID = 1L;

	protected PickingSorterChute entity;
	protected boolean newValue;
	
	protected PickingSorterChuteMalFunctionEvent() {
		
	}
	
	public PickingSorterChuteMalFunctionEvent(PickingSorterChute chute, long time, boolean newValue) {
		super(time);
		entity = chute;
		this.newValue = newValue;
	}
	
	public void onEvent() {
		entity.setMalfunctionDetected(newValue);
		entity.getParent().handleStatusRequest(0);
	}
}
