/*
 * Simulation event that, when it fires, hands its stored telegram to its handler at the scheduled
 * time.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.core.Event;
import com.obtedor.ocs.telegram.RceTelegramNORM;

/**
 * Scheduled sending of a RceTelegramNORM.
 *
 */
public class RceTelegramEvent extends Event {

	private static final long serialVersionUID = 1L;

	protected IRceTelegramHandler entity;

	protected RceTelegramNORM telegram;

	/**
	 * Leaves entity and telegram null; both must be set before onEvent runs, since it calls the
	 * entity.
	 */
	public RceTelegramEvent() {
	}

	public RceTelegramEvent(long time, IRceTelegramHandler entity, RceTelegramNORM telegram) {
		this.time = time;
		this.entity = entity;
		this.telegram = telegram;
	}

	public IRceTelegramHandler getEntity() {
		return entity;
	}

	public void setEntity(IRceTelegramHandler entity) {
		this.entity = entity;
	}

	public RceTelegramNORM getTelegram() {
		return telegram;
	}

	public void setTelegram(RceTelegramNORM telegram) {
		this.telegram = telegram;
	}

	@Override
	public void onEvent() {
		// Runs the handler's telegram logic inside the event processing.
		entity.onRceTelegram(telegram);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName()+" [time=" + time + ", order=" + order + ", created=" + created + ", entity=" + entity + ", telegram=" + telegram + "]";
	}

}
