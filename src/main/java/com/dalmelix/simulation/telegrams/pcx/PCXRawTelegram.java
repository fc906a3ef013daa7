/*
 * Holds one telegram as an unparsed message string, together with the connection type and
 * connection id it belongs to; unlike the payload-based telegram, nothing here is bound to XML.
 */
package com.dalmelix.simulation.telegrams.pcx;

import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

public class PCXRawTelegram implements Telegram {

	private PCXConnectionType pcxConnectionType;
	private String connectionId;
	private String message;

	public PCXRawTelegram() {
	}

	public PCXRawTelegram(PCXConnectionType pcxConnectionType, String connectionId, String message) {
		this.pcxConnectionType = pcxConnectionType;
		this.message = message;
		this.connectionId = connectionId;
	}

	public PCXConnectionType getPcxConnectionType() {
		return pcxConnectionType;
	}

	public void setPcxConnectionType(PCXConnectionType pcxConnectionType) {
		this.pcxConnectionType = pcxConnectionType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(String connectionId) {
		this.connectionId = connectionId;
	}

	/**
	 * Joins the simple class name and the message with no separator, so a message "<life/>" gives
	 * "PCXRawTelegram<life/>"; a null message prints as "null".
	 */
	public String toString() {
		try {
			return getClass().getSimpleName() + getMessage();
		} catch (Exception e) {
			return getClass().getSimpleName() + " [?]";
		}
	}
}
