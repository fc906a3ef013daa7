/*
 * Wraps any payload object, normally one of the binder's XML-bound content classes, with a
 * connection id and a connection type. Only the payload becomes XML; the id and type travel beside
 * it as plain fields. toString calls the shared binder singleton to render the payload.
 */
package com.dalmelix.simulation.telegrams.pcx;

import com.dalmelix.simulation.telegrams.Telegram;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

import java.io.Serializable;

/**
 * Data-Container that holds an object (=payload), typically a jaxb-instance that can be marshalled directly to xml.
 * The connection type (PCXConnectionType) is not considered when marshalled to xml.
 */
public class PCXTelegram implements Telegram, Serializable {

	private static final long serialVersionUID = 1L;
	private PCXConnectionType pcxConnectionType;
	private String connectionId;
	private Object payLoad;

	public PCXTelegram() {
	}

	public PCXTelegram(String connectionId, Object payLoad) {
		this.connectionId = connectionId;
		this.payLoad = payLoad;
	}

	/**
	 * The two-argument constructor leaves the connection type null; this one sets all three
	 * fields.
	 */
	public PCXTelegram(String connectionId, PCXConnectionType pcxConnectionType, Object payLoad) {
		this.connectionId = connectionId;
		this.pcxConnectionType = pcxConnectionType;
		this.payLoad = payLoad;
	}

	public PCXConnectionType getPcxConnectionType() {
		return pcxConnectionType;
	}

	public void setPcxConnectionType(PCXConnectionType pcxConnectionType) {
		this.pcxConnectionType = pcxConnectionType;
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

	/**
	 * Prints the class name, id and type, then the marshalled payload; any marshalling failure,
	 * such as a payload class the context does not know, falls back to "[?]" instead of throwing.
	 */
	public String toString() {
		try {
			return getClass().getSimpleName() + " (" + getConnectionId() + "/" + getPcxConnectionType() + ") "
					+ PCXTelegramBinder.getInstance().marshal(this);
		} catch (Exception e) {
			return getClass().getSimpleName() + " (" + getConnectionId() + "/" + getPcxConnectionType() + ") [?]";
		}
	}

}
