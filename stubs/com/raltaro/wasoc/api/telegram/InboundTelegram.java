// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.telegram;

import com.raltaro.wasoc.api.util.ByteUtilities;

import java.io.Serializable;

/**
 * A received data telegram: payload without protocol framing, the protocol header (if the
 * protocol has one), receiving connection, receive time and sequence info.
 */
public class InboundTelegram implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] payload;
	private Serializable headerObject;
	private String connectionName;
	private long receivedTimestamp;
	private TelegramSequenceInfo telegramSequenceInfo;

	public InboundTelegram(byte[] payload, Serializable headerObject) {
		this.payload = payload;
		this.headerObject = headerObject;
		this.receivedTimestamp = System.currentTimeMillis();
	}

	public byte[] getPayload() {
		return payload;
	}

	public Serializable getHeaderObject() {
		return headerObject;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public TelegramSequenceInfo getTelegramSequenceInfo() {
		return telegramSequenceInfo;
	}

	public void setConnectionData(String connectionName, TelegramSequenceInfo telegramSequenceInfo) {
		this.connectionName = connectionName;
		this.telegramSequenceInfo = telegramSequenceInfo;
	}

	public long getReceivedTimestamp() {
		return receivedTimestamp;
	}

	public void setReceivedTimestamp(long receivedTimestamp) {
		this.receivedTimestamp = receivedTimestamp;
	}

	@Override
	public String toString() {
		return "InboundTelegram[" + connectionName + " " + telegramSequenceInfo + " " + (payload == null ? "null" : ByteUtilities.toString(payload)) + "]";
	}
}
