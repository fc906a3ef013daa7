/*
 * Delivers a received telegram to its handler at a given simulation time. The full constructor
 * records the time, the handler and the telegram, and when the event fires, onEvent passes the
 * telegram to the handler's onSdxpTelegram.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.utils.JsonUtils;
import com.obtedor.socif.sdxp.SdxpTelegram;

/**
 * Telegram received Event
 *
 */
public class SdxpTelegramEvent extends Event {

	private static final long serialVersionUID = 1L;

	/** entity which received the telegram */
	protected ISdxpTelegramHandler entity;
	/** received telegram */
	protected SdxpTelegram telegram;

	
	/**
	 * Leaves the handler and the telegram null; the setters must supply the handler before onEvent
	 * runs, because onEvent calls it directly.
	 */
	public SdxpTelegramEvent() {
	}

	public SdxpTelegramEvent(long time, ISdxpTelegramHandler entity, SdxpTelegram telegram) {
		this.time = time;
		this.entity = entity;
		this.telegram = telegram;
	}

	public ISdxpTelegramHandler getEntity() {
		return entity;
	}

	public void setEntity(ISdxpTelegramHandler entity) {
		this.entity = entity;
	}

	public SdxpTelegram getTelegram() {
		return telegram;
	}

	public void setTelegram(SdxpTelegram telegram) {
		this.telegram = telegram;
	}

	@Override
	public void onEvent() {
		entity.onSdxpTelegram(telegram);
	}

	@Override
	public String toString() {
		// The telegram is written as a JSON string, so the length of this text grows with the
		// telegram's content.
		return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created + ", entity=" + entity + ", telegram="
				+ JsonUtils.toJsonString(telegram) + "]";
	}

}
