// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.telegram;

/**
 * A telegram to send: the payload without protocol framing.
 */
public class OutboundTelegram {

	private final byte[] payload;

	public OutboundTelegram(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}
}
