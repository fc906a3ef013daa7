package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Old-style telegram 19 (area information). Layout in bytes: sender(1) receiver(1) type(1)
 * producer(1) reserve(2) area(2), then the area-specific content from byte 8; the telegram is
 * zero-padded to at least 100 bytes. The content accessors take absolute offsets (first content
 * byte = 8).
 */
public class TT19 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected int reserve;
	protected int area;

	public TT19() {
		super();
		this.senderID = 1;
		this.receiverID = 201;
		this.telegramType = 19;
		this.producerID = 201;
		this.content = rightPad("", '0', 184);
	}

	@Override
	protected int contentStart() {
		return 8;
	}

	@Override
	public String toHex() {
		String hex = "";
		hex = insertIntIntoHex(hex, senderID, 1);
		hex = insertIntIntoHex(hex, receiverID, 1);
		hex = insertIntIntoHex(hex, telegramType, 1);
		hex = insertIntIntoHex(hex, producerID, 1);
		hex = insertIntIntoHex(hex, reserve, 2);
		hex = insertIntIntoHex(hex, area, 2);
		hex += content == null ? "" : content;
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		senderID = extractIntFromHex(hex, 0, 1);
		receiverID = extractIntFromHex(hex, 1, 1);
		telegramType = extractIntFromHex(hex, 2, 1);
		producerID = extractIntFromHex(hex, 3, 1);
		reserve = extractIntFromHex(hex, 4, 2);
		area = extractIntFromHex(hex, 6, 2);
		content = hex.length() > 16 ? hex.substring(16) : "";
	}

	@Override
	public String fieldsToString() {
		return "senderID=" + senderID + ", receiverID=" + receiverID + ", telegramType=" + telegramType
				+ ", producerID=" + producerID + ", reserve=" + reserve + ", area=" + area + ", content=" + content;
	}

	public int getReserve() {
		return reserve;
	}

	public void setReserve(int reserve) {
		this.reserve = reserve;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}
}
