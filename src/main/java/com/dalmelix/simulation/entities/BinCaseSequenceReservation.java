/*
 * Mutable holder that pairs a lane number with an item identifier, a TT1214Version1 order telegram
 * and a flag, all starting as 0, null, null and false; it has no logic, so any rule on these
 * values is kept by its callers.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.telegrams.ngkp.TT1214Version1;

public class BinCaseSequenceReservation {
	protected int lane = 0;
	protected String itemIdentifier = null;
	protected TT1214Version1 order = null;
	protected boolean waitSent = false;
	
	public BinCaseSequenceReservation() {
	}

	public int getLane() {
		return lane;
	}

	public void setLane(int lane) {
		this.lane = lane;
	}

	public String getItemIdentifier() {
		return itemIdentifier;
	}

	public void setItemIdentifier(String itemIdentifier) {
		this.itemIdentifier = itemIdentifier;
	}

	public TT1214Version1 getOrder() {
		return order;
	}

	public void setOrder(TT1214Version1 order) {
		this.order = order;
	}

	public boolean isWaitSent() {
		return waitSent;
	}

	public void setWaitSent(boolean waitSent) {
		this.waitSent = waitSent;
	}
}
