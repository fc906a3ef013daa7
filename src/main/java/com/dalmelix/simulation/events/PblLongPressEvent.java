/*
 * At a scheduled simulation time, makes a PblGadget send a response for a request index and a
 * telegram through sendResponseWithH03.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.PblGadget;
import com.dalmelix.simulation.telegrams.pbl.IPblOrderTelegram;

public class PblLongPressEvent extends Event {

	private static final long serialVersionUID = 1L;

	private PblGadget gadget;
	private String requestIndex;
	private IPblOrderTelegram telegram;
	private String response;

	/**
	 * The timeout argument becomes the event's firing time. There is no no-argument constructor
	 * and no accessor, so all four values are fixed here.
	 */
	public PblLongPressEvent(long timeout, PblGadget gadget,
			String requestIndex, IPblOrderTelegram telegram, String response) {
		super(timeout);
		this.gadget = gadget;
		this.requestIndex = requestIndex;
		this.telegram = telegram;
		this.response = response;
	}

	@Override
	public void onEvent() {
		gadget.sendResponseWithH03(requestIndex, telegram, response);
	}

}
