package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Logimat tray registration TT7031 (0x1B7F): a new tray with its barcode at an opening, and its
 * acknowledge (1 done, 2 tray exists, 3 invalid tray number, 4 unknown opening, 5 opening full, 6
 * opening busy). Layout in bytes: header 0-9, requestID 10, producerID 14, trayNo 16, trayBarcode
 * 18, openingNo 38, acknowledge 39, zero padding up to 100. Texts are blank-padded on the wire
 * and read back without trailing blanks.
 */
public class TT7031 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected int trayNo;
	protected String trayBarcode = "";
	protected byte openingNo;
	protected int acknowledge;

	public TT7031() {
		super();
		this.telegramType = 7031;
		this.subType = 0;
		this.version = 0;
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString()
				+ " trayNo=" + trayNo
				+ ", trayBarcode=" + trayBarcode
				+ ", openingNo=" + openingNo
				+ ", acknowledge=" + acknowledge + ",";
	}

	@Override
	public String toHex() {
		String hex = super.toHex();
		hex = insertIntIntoHex(hex, trayNo, 2);
		hex = insertStringIntoHex(hex, trayBarcode, 20);
		hex = insertIntIntoHex(hex, openingNo, 1);
		hex = insertIntIntoHex(hex, acknowledge, 2);
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		trayNo = extractIntFromHex(hex, 16, 2);
		trayBarcode = extractStringFromHex(hex, 18, 20).stripTrailing();
		openingNo = (byte) extractIntFromHex(hex, 38, 1);
		acknowledge = extractIntFromHex(hex, 39, 2);
	}

	public int getTrayNo() {
		return trayNo;
	}

	public void setTrayNo(int trayNo) {
		this.trayNo = trayNo;
	}

	public String getTrayBarcode() {
		return trayBarcode;
	}

	public void setTrayBarcode(String trayBarcode) {
		this.trayBarcode = trayBarcode;
	}

	public byte getOpeningNo() {
		return openingNo;
	}

	public void setOpeningNo(byte openingNo) {
		this.openingNo = openingNo;
	}

	public int getAcknowledge() {
		return acknowledge;
	}

	public void setAcknowledge(int acknowledge) {
		this.acknowledge = acknowledge;
	}
}
