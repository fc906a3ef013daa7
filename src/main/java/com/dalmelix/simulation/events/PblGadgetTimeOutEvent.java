/*
 * Fires a PblGadget's onTimeout for one IPblOrderTelegram at a scheduled simulation time, building
 * on TimeOutEvent.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.entities.PblGadget;
import com.dalmelix.simulation.telegrams.pbl.IPblOrderTelegram;

public class PblGadgetTimeOutEvent extends TimeOutEvent {

	private static final long serialVersionUID = 1L;

	private IPblOrderTelegram telegram;

	private PblGadget pblGadget;

	public PblGadgetTimeOutEvent() {

	}

	public PblGadgetTimeOutEvent(long time, PblGadget entity,
			IPblOrderTelegram telegram) {
		// The gadget goes to TimeOutEvent as its entity and is also kept here as a PblGadget,
		// because onEvent needs the concrete type to call onTimeout.
		super(time, entity);
		this.telegram = telegram;
		this.pblGadget = entity;

	}

	@Override
	public void onEvent() {
		pblGadget.onTimeout(telegram);
	}

	public IPblOrderTelegram getTelegram() {
		return telegram;
	}

	public void setTelegram(IPblOrderTelegram telegram) {
		this.telegram = telegram;
	}

	public PblGadget getPblGadget() {
		return pblGadget;
	}

	/**
	 * Replaces only this class's own reference, which is the one onEvent uses.
	 */
	public void setPblGadget(PblGadget pblGadget) {
		this.pblGadget = pblGadget;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [time=" + time + ", order="
				+ order + ", created=" + created + ", entity=" + pblGadget
				+ ", PblTelegram=" + telegram + "]";
	}
}
