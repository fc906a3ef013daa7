package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Status reply 1434 (SRM/shuttle to host). Layout in bytes: 0-9 header, 10-11 topic, 12-15 statusRequestID, content from byte
 * 16 (84 bytes by default, so the telegram has 100 bytes). The content accessors of NGKPTelegram
 * take absolute offsets, e.g. setBit(true, 16, 0) sets bit 0 of the first content byte.
 * Subclasses that lay out their own topic set content to "" and cut the 6 bytes of topic and
 * statusRequestID off the result of toHex().
 */
public class TT1434 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	/** state of an access door as reported in topic 22 */
	public enum AccessDoorStatusCode {
		NO_ACCESS_REQUESTED(1),
		ACCESS_REQUEST_PENDING(2),
		ACCESS_LEVEL_DOOR_OPEN(3);

		private final int value;

		AccessDoorStatusCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public TT1434() {
		super();
		this.telegramType = 1434;
		this.subType = 0;
		this.version = 1;
		this.content = rightPad("", '0', 168);
	}

	@Override
	public String toHex() {
		String str = super.toHex();
		str = str.substring(0, str.length() - 12);
		str = insertIntIntoHex(str, topic, 2);
		str = insertIntIntoHex(str, statusRequestID, 4);
		return str + (content == null ? "" : content);
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		requestID = 0;
		producerID = 0;
		topic = extractIntFromHex(hex, 10, 2);
		statusRequestID = extractIntFromHex(hex, 12, 4);
		// subclasses with their own topic layout keep content empty, so their toHex can cut
		// topic and statusRequestID off the end of this one
		if(content != null && !content.isEmpty()) {
			content = hex.length() > 32 ? hex.substring(32) : "";
		}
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
