package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Logimat pointer telegram TT7032 (0x1B80): position of the light pointer at an opening. Layout
 * in bytes: header 0-9, requestID 10, producerID 14, openingNo 16, x 18, z 20, height 22, zero
 * padding up to 100. Texts are blank-padded on the wire and read back without trailing blanks.
 */
public class TT7032 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected int openingNo;
	protected int x;
	protected int z;
	protected int height;

	public TT7032() {
		super();
		this.telegramType = 7032;
		this.subType = 0;
		this.version = 0;
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString()
				+ " openingNo=" + openingNo
				+ ", x=" + x
				+ ", z=" + z
				+ ", height=" + height + ",";
	}

	@Override
	public String toHex() {
		String hex = super.toHex();
		hex = insertIntIntoHex(hex, openingNo, 2);
		hex = insertIntIntoHex(hex, x, 2);
		hex = insertIntIntoHex(hex, z, 2);
		hex = insertIntIntoHex(hex, height, 2);
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		openingNo = extractIntFromHex(hex, 16, 2);
		x = extractIntFromHex(hex, 18, 2);
		z = extractIntFromHex(hex, 20, 2);
		height = extractIntFromHex(hex, 22, 2);
	}

	public int getOpeningNo() {
		return openingNo;
	}

	public void setOpeningNo(int openingNo) {
		this.openingNo = openingNo;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getZ() {
		return z;
	}

	public void setZ(int z) {
		this.z = z;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
