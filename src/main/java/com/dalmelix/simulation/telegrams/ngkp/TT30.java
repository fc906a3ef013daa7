package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Bin system status request and control setting TT30 (MFS to bin controller or SRM). The action
 * bits are content byte 8: bit 0 status request, bit 1 automatic on, bit 2 automatic off; further
 * control data follows in the content.
 * Old-style layout in bytes: sender(1) receiver(1) type(1) producer(1) area(2) requestID(2)
 * (area first, so that ConnectorNGKP never takes the request id for a new-style type),
 * content from byte 8 (accessed with absolute byte offsets through setBit/setInt/getInt...),
 * zero-padded to 100 bytes.
 */
public class TT30 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	/** Telegram length in bytes after padding. */
	public static final int TELEGRAM_LENGTH = 100;

	protected int area;

	public TT30() {
		super();
		this.telegramType = 30;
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

	/** @return the 8 action bits of content byte 8 (a copy) */
	public boolean[] getActions() {
		boolean[] actions = new boolean[8];
		for (int bit = 0; bit < 8; bit++) {
			actions[bit] = getBit(getContentOffset(), bit);
		}
		return actions;
	}

	public void setActions(boolean[] actions) {
		for (int bit = 0; bit < 8; bit++) {
			setBit(actions != null && bit < actions.length && actions[bit], getContentOffset(), bit);
		}
	}
}
