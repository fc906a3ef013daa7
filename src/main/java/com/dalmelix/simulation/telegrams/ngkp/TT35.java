package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Status telegram TT35 of a bin system area.
 * Old-style layout in bytes: sender(1) receiver(1) type(1) producer(1) area(2) requestID(2)
 * (area first, so that ConnectorNGKP never takes the request id for a new-style type),
 * content from byte 8 (accessed with absolute byte offsets through setBit/setInt/getInt...),
 * zero-padded to 100 bytes.
 */
public class TT35 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	/** Telegram length in bytes after padding. */
	public static final int TELEGRAM_LENGTH = 100;

	protected int area;

	public TT35() {
		super();
		this.telegramType = 35;
	}

	/** @return first byte of the content */
	public static int getContentOffset() {
		return 8;
	}

	@Override
	protected int contentStart() {
		return getContentOffset();
	}

	@Override
	public String fieldsToString() {
		return "senderID=" + senderID + ", receiverID=" + receiverID + ", telegramType=" + telegramType
				+ ", producerID=" + producerID + ", requestID=" + requestID + ", area=" + area + ", content=" + content;
	}

	@Override
	public String toHex() {
		String hex = "";
		hex = insertIntIntoHex(hex, senderID, 1);
		hex = insertIntIntoHex(hex, receiverID, 1);
		hex = insertIntIntoHex(hex, telegramType, 1);
		hex = insertIntIntoHex(hex, producerID, 1);
		hex = insertIntIntoHex(hex, area, 2);
		hex = insertIntIntoHex(hex, requestID, 2);
		{
			// the padding becomes part of the content, so fromHex gives the same content back
			content = rightPad(content, '0', 2 * (TELEGRAM_LENGTH - getContentOffset()));
		}
		return hex + (content == null ? "" : content);
	}

	@Override
	public void fromHex(String hex) {
		senderID = extractIntFromHex(hex, 0, 1);
		receiverID = extractIntFromHex(hex, 1, 1);
		telegramType = extractIntFromHex(hex, 2, 1);
		producerID = extractIntFromHex(hex, 3, 1);
		area = extractIntFromHex(hex, 4, 2);
		requestID = extractIntFromHex(hex, 6, 2);
		content = hex.length() > 16 ? hex.substring(16) : "";
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}
}
