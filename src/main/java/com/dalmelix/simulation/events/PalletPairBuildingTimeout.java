/*
 * Hands a pallet to a PalletSRMTransferPoint's onPairBuildingTimeout at a scheduled simulation
 * time. The transferpoint and pallet are set by the constructor or the setters and are read only
 * when the event fires. toString lists them after the inherited time, order and created values.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PalletSRMTransferPoint;
import com.dalmelix.simulation.items.Pallet;

public class PalletPairBuildingTimeout extends Event {

	private static final long serialVersionUID = 1L;

	private PalletSRMTransferPoint transferpoint;
	
	private Pallet pallet;

	/**
	 * Leaves both references null, so firing before the setters run throws a NullPointerException.
	 */
	public PalletPairBuildingTimeout() {

	}

	public PalletPairBuildingTimeout(long time, PalletSRMTransferPoint transferpoint, Pallet pallet) {
		super(time);
		this.transferpoint = transferpoint;
		this.pallet = pallet;
	}

	@Override
	public void onEvent() {
		transferpoint.onPairBuildingTimeout(pallet);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time + ", order="
				+ order + ", created=" + created + ", transferpoint=" + transferpoint
				+ ", pallet=" + pallet + "]";
	}

	public PalletSRMTransferPoint getTransferpoint() {
		return transferpoint;
	}

	public void setTransferpoint(PalletSRMTransferPoint transferPoint) {
		this.transferpoint = transferPoint;
	}

	public Pallet getPallet() {
		return pallet;
	}

	public void setPallet(Pallet pallet) {
		this.pallet = pallet;
	}
	
}
