/*
 * Encodes and decodes topic-based status telegrams as hex text, two characters per byte. The
 * parent's encoding supplies the first 10 bytes; after them come a 2-byte topic, a 4-byte
 * statusRequestId and the content. toHex pads the whole string with '0' to 200 characters.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Base of status/topic telegrams. Layout in bytes: 0-9 header (sender, receiver, type, subtype,
 * version; 2 each), 10-11 topic, 12-15 statusRequestId, content from byte 16, zero-padded to 100
 * bytes.
 */
public class NGKPTopicTelegram extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected int statusRequestId;

	public NGKPTopicTelegram() {
		super();
		// 168 hex characters are 84 bytes, the value getContentLength returns, so a new telegram
		// fills bytes 16-99 with zeros.
		this.content = rightPad("", '0', 168);
	}

	@Override
	public String toHex() {
		String hex = super.toHex().substring(0, 20);
		hex = insertIntIntoHex(hex, topic, 2);
		hex = insertIntIntoHex(hex, statusRequestId, 4);
		hex += content == null ? "" : content;
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		requestID = 0;
		producerID = 0;
		topic = extractIntFromHex(hex, 10, 2);
		statusRequestId = extractIntFromHex(hex, 12, 4);
		// Hex character 32 is byte 16, the content offset; input that stops there leaves empty
		// content.
		content = hex.length() > 32 ? hex.substring(32) : "";
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString() + " topic=" + topic + ", statusRequestId=" + statusRequestId + ", content=" + content;
	}

	public int getContentOffset() {
		return 16;
	}

	public int getContentLength() {
		return 84;
	}

	public int getStatusRequestId() {
		return statusRequestId;
	}

	public void setStatusRequestId(int statusRequestId) {
		this.statusRequestId = statusRequestId;
	}
}
