package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Case conveyor status reply 1243, version 1. Layout in bytes: 0-9 header, 10-11 topic, 12-15 requestID (the status request id), content from byte 16 up to byte
 * 100. The content accessors of NGKPTelegram take absolute offsets (first content byte = 16).
 */
public class TT1243Version1 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	public TT1243Version1() {
		super();
		this.telegramType = 1243;
		this.subType = 0;
		this.version = 1;
		this.content = rightPad("", '0', 168);
	}

	@Override
	public String toHex() {
		String str = super.toHex().substring(0, 20);
		str = insertIntIntoHex(str, topic, 2);
		str = insertIntIntoHex(str, requestID, 4);
		return rightPad(str + (content == null ? "" : content), '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		requestID = 0;
		producerID = 0;
		topic = extractIntFromHex(hex, 10, 2);
		requestID = extractIntFromHex(hex, 12, 4);
		content = hex.length() > 32 ? hex.substring(32) : "";
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString() + " topic=" + topic + ", requestID=" + requestID + ", content=" + content + ",";
	}

	public int getContentOffset() {
		return 16;
	}

	public int getContentLength() {
		return 84;
	}
}
