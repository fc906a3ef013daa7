/*
 * Converts the pallet information telegram 0819 between its fields and a 100-byte telegram held as
 * a hex string, two characters per byte. The common header comes from TT081x: toHex starts from
 * headerToHex and appends the body fields in layout order, and fromHex reads the header with
 * headerFromHex and then each body field from its fixed byte offset. Because of this, toHex and
 * fromHex must keep the same offsets and widths.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Pallet telegram TT0819 (0x0333), an information telegram about a TU that the pallet controller
 * accepts without reply. Layout in bytes: header 0-9, requestID 10, transportNumber 14,
 * currentUnit 18, currentPosition 20, acknowledge 22, tuID (20 characters) 24, zero padding up to
 * 100.
 */
public class TT0819 extends TT081x {

	private static final long serialVersionUID = 1L;

	protected int transportNumber;
	protected int currentUnit;
	protected int currentPosition;
	protected int acknowledge;
	protected String tuID;

	public TT0819() {
		super();
		this.telegramType = 819; // 0x0333
		// tuID starts as 20 spaces, so a telegram built without setTuID still carries a filled id
		// field at byte 24.
		this.tuID = rightPad("", ' ', 20);
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString() + " transportNumber=" + transportNumber
				+ ", current=" + currentUnit + "/" + currentPosition + ", acknowledge=" + acknowledge
				+ ", tuID=" + tuID + ",";
	}

	@Override
	public String toHex() {
		String hex = headerToHex();
		// Each insert appends after the previous field, so this order fixes the offsets: 10 + 4 =
		// 14 for transportNumber, then 18, 20, 22, and 24 for the id.
		hex = insertIntIntoHex(hex, requestID, 4);
		hex = insertIntIntoHex(hex, transportNumber, 4);
		hex = insertIntIntoHex(hex, currentUnit, 2);
		hex = insertIntIntoHex(hex, currentPosition, 2);
		hex = insertIntIntoHex(hex, acknowledge, 2);
		hex = insertStringIntoHex(hex, TT0810.fixed(tuID, 20));
		// Pads with '0' characters to 2 * 100 = 200 hex characters, which gives zero bytes after
		// the id up to byte 100.
		return rightPad(hex, '0', 2 * TELEGRAM_LENGTH);
	}

	@Override
	public void fromHex(String hex) {
		headerFromHex(hex);
		requestID = extractIntFromHex(hex, 10, 4);
		transportNumber = extractIntFromHex(hex, 14, 4);
		currentUnit = extractIntFromHex(hex, 18, 2);
		currentPosition = extractIntFromHex(hex, 20, 2);
		acknowledge = extractIntFromHex(hex, 22, 2);
		tuID = extractStringFromHex(hex, 24, 20);
	}

	public int getTransportNumber() {
		return transportNumber;
	}

	public void setTransportNumber(int transportNumber) {
		this.transportNumber = transportNumber;
	}

	public int getCurrentUnit() {
		return currentUnit;
	}

	public void setCurrentUnit(int currentUnit) {
		this.currentUnit = currentUnit;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getAcknowledge() {
		return acknowledge;
	}

	public void setAcknowledge(int acknowledge) {
		this.acknowledge = acknowledge;
	}

	public String getTuID() {
		return tuID;
	}

	public void setTuID(String tuID) {
		this.tuID = tuID;
	}
}
