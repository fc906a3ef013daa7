/*
 * Encodes and decodes the Logimat acknowledge. It appends its fields after the superclass header,
 * reads them back at fixed byte offsets from 16, and pads to 200 hex characters. A round trip
 * holds only while the superclass encoding ends at byte 16 and the field order in toHex matches
 * the offsets in fromHex.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Logimat order acknowledge TT7011 (0x1B63) to MFS. Layout in bytes: header 0-9, requestID 10,
 * producerID 14, trayNo 16, openingNo 18, rackSide 19, supportNo 20, acknowledgeCode 22,
 * actualHeight 23, actualWeight 25, zero padding up to 100. Texts are blank-padded on the wire
 * and read back without trailing blanks.
 */
public class TT7011 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected int trayNo;
	protected byte openingNo;
	protected byte rackSide;
	protected int supportNo;
	/**
	 * Held as a signed Java byte, so an extracted value above 127 comes back negative after the
	 * cast; for example, 255 becomes -1.
	 */
	protected byte acknowledgeCode;
	protected int actualHeight;
	protected int actualWeight;

	public TT7011() {
		super();
		this.telegramType = 7011;
		this.subType = 0;
		this.version = 0;
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString()
				+ " trayNo=" + trayNo
				+ ", openingNo=" + openingNo
				+ ", rackSide=" + rackSide
				+ ", supportNo=" + supportNo
				+ ", acknowledgeCode=" + acknowledgeCode
				+ ", actualHeight=" + actualHeight
				+ ", actualWeight=" + actualWeight + ",";
	}

	/**
	 * The widths place openingNo at 18, acknowledgeCode at 22 and actualWeight's 4 bytes at 25 to
	 * 28. Bytes 29 to 99 are zero padding.
	 */
	@Override
	public String toHex() {
		String hex = super.toHex();
		hex = insertIntIntoHex(hex, trayNo, 2);
		hex = insertIntIntoHex(hex, openingNo, 1);
		hex = insertIntIntoHex(hex, rackSide, 1);
		hex = insertIntIntoHex(hex, supportNo, 2);
		hex = insertIntIntoHex(hex, acknowledgeCode, 1);
		hex = insertIntIntoHex(hex, actualHeight, 2);
		hex = insertIntIntoHex(hex, actualWeight, 4);
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		// The superclass reads the bytes before 16; every field below is taken by absolute offset.
		super.fromHex(hex);
		trayNo = extractIntFromHex(hex, 16, 2);
		openingNo = (byte) extractIntFromHex(hex, 18, 1);
		rackSide = (byte) extractIntFromHex(hex, 19, 1);
		supportNo = extractIntFromHex(hex, 20, 2);
		// The cast keeps only the low 8 bits of the extracted value.
		acknowledgeCode = (byte) extractIntFromHex(hex, 22, 1);
		actualHeight = extractIntFromHex(hex, 23, 2);
		actualWeight = extractIntFromHex(hex, 25, 4);
	}

	public int getTrayNo() {
		return trayNo;
	}

	public void setTrayNo(int trayNo) {
		this.trayNo = trayNo;
	}

	public byte getOpeningNo() {
		return openingNo;
	}

	public void setOpeningNo(byte openingNo) {
		this.openingNo = openingNo;
	}

	public byte getRackSide() {
		return rackSide;
	}

	public void setRackSide(byte rackSide) {
		this.rackSide = rackSide;
	}

	public int getSupportNo() {
		return supportNo;
	}

	public void setSupportNo(int supportNo) {
		this.supportNo = supportNo;
	}

	public byte getAcknowledgeCode() {
		return acknowledgeCode;
	}

	public void setAcknowledgeCode(byte acknowledgeCode) {
		this.acknowledgeCode = acknowledgeCode;
	}

	public int getActualHeight() {
		return actualHeight;
	}

	public void setActualHeight(int actualHeight) {
		this.actualHeight = actualHeight;
	}

	public int getActualWeight() {
		return actualWeight;
	}

	public void setActualWeight(int actualWeight) {
		this.actualWeight = actualWeight;
	}
}
