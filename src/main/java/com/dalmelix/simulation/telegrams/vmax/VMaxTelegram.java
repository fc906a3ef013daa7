/*
 * Serializable telegram that pairs a connection id with an arbitrary payload object, which the
 * binder marshals to XML.
 */
package com.dalmelix.simulation.telegrams.vmax;

import com.dalmelix.simulation.telegrams.Telegram;

import java.io.Serializable;

public class VMaxTelegram implements Telegram, Serializable {

	private static final long serialVersionUID = 1L;

	private String connectionId;

	private Object payLoad;

	public VMaxTelegram() {
	}

	public VMaxTelegram(String connectionId, Object payload) {
		super();
		this.connectionId = connectionId;
		this.payLoad = payload;
	}

	public String getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(String connectionId) {
		this.connectionId = connectionId;
	}

	public Object getPayload() {
		return payLoad;
	}

	public void setPayload(Object payLoad) {
		this.payLoad = payLoad;
	}

	@Override
	public String toString() {
		try {
			// Only the payload is rendered, as an XML fragment without the default WWKS namespace;
			// any exception thrown here yields the class name followed by "[?]".
			return getClass().getSimpleName() + " " + VMaxTelegramBinder2.getInstance().marshal(this);
		} catch (Exception e) {
			return getClass().getSimpleName() + " [?]";
		}
	}

}
