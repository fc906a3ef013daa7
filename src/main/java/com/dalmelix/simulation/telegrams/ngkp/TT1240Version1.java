package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Case conveyor status request/control 1240, version 1. Layout in bytes: 0-9 header, 10-11 topic, 12-15 statusRequestID, content from byte 16 up to byte
 * 100. The content accessors of NGKPTelegram take absolute offsets (first content byte = 16).
 */
public class TT1240Version1 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	public TT1240Version1() {
		super();
		this.telegramType = 1240;
		this.subType = 0;
		this.version = 1;
		this.content = rightPad("", '0', 168);
	}

	@Override
	public String toHex() {
		String str = super.toHex().substring(0, 20);
		str = insertIntIntoHex(str, topic, 2);
		str = insertIntIntoHex(str, statusRequestID, 4);
		return rightPad(str + (content == null ? "" : content), '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		requestID = 0;
		producerID = 0;
		topic = extractIntFromHex(hex, 10, 2);
		statusRequestID = extractIntFromHex(hex, 12, 4);
		content = hex.length() > 32 ? hex.substring(32) : "";
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString() + " topic=" + topic + ", statusRequestID=" + statusRequestID + ", content=" + content + ",";
	}

	public int getContentOffset() {
		return 16;
	}

	public int getContentLength() {
		return 84;
	}

	public int getStatusRequestID() {
		return statusRequestID;
	}

	public void setStatusRequestID(int statusRequestID) {
		this.statusRequestID = statusRequestID;
	}
}
