/*
 * Adds the Logimat order fields to the common NGKP header. toHex appends them one after another to
 * the superclass string and pads the result to 200 hex characters. fromHex lets the superclass
 * read the header, then takes each field from a fixed byte offset starting at 16. Encoding and
 * decoding agree only while the superclass encoding ends at byte 16 and the append order in toHex
 * matches the offsets in fromHex. One-byte settings are held as Java bytes, and the two flags as
 * booleans carried as a 1 or 0 byte.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Logimat (vertical tray lift) order TT7010 (0x1B62) from MFS: order code 11 (0x0B) fetch a tray
 * to an opening or rack support, 12 (0x0C) put the tray away, 101 (0x65) cancel; velocities,
 * accelerations and the other tray settings are taken over when not 0. Layout in bytes: header
 * 0-9, requestID 10, producerID 14, orderCode 16, trayNo 18, openingNo 20, rackSide 21, supportNo
 * 22, expectedWeight 24, checkWeight 28, maximumHeight 29, velocityHorizontal 31,
 * velocityVertical 32, accelerationHorizontal 33, accelerationVertical 34, decelerationHorizontal
 * 35, decelerationVertical 36, tilt 37, security 38, classABC 39, trayEmpty 40, zero padding up
 * to 100. Texts are blank-padded on the wire and read back without trailing blanks.
 */
public class TT7010 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected int orderCode;
	protected int trayNo;
	/**
	 * Java bytes are signed, so a value above 127 comes back negative after the cast in fromHex;
	 * for example, an extracted 200 becomes -56.
	 */
	protected byte openingNo;
	protected byte rackSide;
	protected int supportNo;
	protected int expectedWeight;
	/**
	 * Sent as 1 when true and 0 when false; on reading, any non-zero byte counts as true.
	 */
	protected boolean checkWeight;
	protected int maximumHeight;
	/**
	 * The velocity, acceleration and deceleration settings are one byte each, at bytes 31 to 36 in
	 * declaration order.
	 */
	protected byte velocityHorizontal;
	protected byte velocityVertical;
	protected byte accelerationHorizontal;
	protected byte accelerationVertical;
	protected byte decelerationHorizontal;
	protected byte decelerationVertical;
	protected byte tilt;
	protected byte security;
	protected byte classABC;
	protected boolean trayEmpty;

	/**
	 * Sets the type and version-0 header values; every order field starts at 0 or false.
	 */
	public TT7010() {
		super();
		this.telegramType = 7010;
		this.subType = 0;
		this.version = 0;
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString()
				+ " orderCode=" + orderCode
				+ ", trayNo=" + trayNo
				+ ", openingNo=" + openingNo
				+ ", rackSide=" + rackSide
				+ ", supportNo=" + supportNo
				+ ", expectedWeight=" + expectedWeight
				+ ", checkWeight=" + checkWeight
				+ ", maximumHeight=" + maximumHeight
				+ ", velocityHorizontal=" + velocityHorizontal
				+ ", velocityVertical=" + velocityVertical
				+ ", accelerationHorizontal=" + accelerationHorizontal
				+ ", accelerationVertical=" + accelerationVertical
				+ ", decelerationHorizontal=" + decelerationHorizontal
				+ ", decelerationVertical=" + decelerationVertical
				+ ", tilt=" + tilt
				+ ", security=" + security
				+ ", classABC=" + classABC
				+ ", trayEmpty=" + trayEmpty + ",";
	}

	/**
	 * The field widths decide the offsets. orderCode and trayNo take 2 bytes each, putting
	 * openingNo at 20; expectedWeight's 4 bytes run from 24 to 27; trayEmpty lands at byte 40,
	 * giving 41 bytes before padding.
	 */
	@Override
	public String toHex() {
		String hex = super.toHex();
		hex = insertIntIntoHex(hex, orderCode, 2);
		hex = insertIntIntoHex(hex, trayNo, 2);
		hex = insertIntIntoHex(hex, openingNo, 1);
		hex = insertIntIntoHex(hex, rackSide, 1);
		hex = insertIntIntoHex(hex, supportNo, 2);
		hex = insertIntIntoHex(hex, expectedWeight, 4);
		// Booleans go out as one byte, 1 or 0, so fromHex can test for non-zero.
		hex = insertIntIntoHex(hex, checkWeight ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, maximumHeight, 2);
		hex = insertIntIntoHex(hex, velocityHorizontal, 1);
		hex = insertIntIntoHex(hex, velocityVertical, 1);
		hex = insertIntIntoHex(hex, accelerationHorizontal, 1);
		hex = insertIntIntoHex(hex, accelerationVertical, 1);
		hex = insertIntIntoHex(hex, decelerationHorizontal, 1);
		hex = insertIntIntoHex(hex, decelerationVertical, 1);
		hex = insertIntIntoHex(hex, tilt, 1);
		hex = insertIntIntoHex(hex, security, 1);
		hex = insertIntIntoHex(hex, classABC, 1);
		hex = insertIntIntoHex(hex, trayEmpty ? 1 : 0, 1);
		// 200 hex characters make the fixed 100-byte telegram; bytes 41 to 99 stay zero.
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		// The superclass handles the bytes before 16. The fields below are read by absolute
		// offset, whatever the superclass consumed.
		super.fromHex(hex);
		orderCode = extractIntFromHex(hex, 16, 2);
		trayNo = extractIntFromHex(hex, 18, 2);
		openingNo = (byte) extractIntFromHex(hex, 20, 1);
		rackSide = (byte) extractIntFromHex(hex, 21, 1);
		supportNo = extractIntFromHex(hex, 22, 2);
		expectedWeight = extractIntFromHex(hex, 24, 4);
		// Any non-zero byte counts as true, so a peer sending 2 still sets checkWeight.
		checkWeight = extractIntFromHex(hex, 28, 1) != 0;
		maximumHeight = extractIntFromHex(hex, 29, 2);
		// Each cast keeps only the low 8 bits of the extracted value.
		velocityHorizontal = (byte) extractIntFromHex(hex, 31, 1);
		velocityVertical = (byte) extractIntFromHex(hex, 32, 1);
		accelerationHorizontal = (byte) extractIntFromHex(hex, 33, 1);
		accelerationVertical = (byte) extractIntFromHex(hex, 34, 1);
		decelerationHorizontal = (byte) extractIntFromHex(hex, 35, 1);
		decelerationVertical = (byte) extractIntFromHex(hex, 36, 1);
		tilt = (byte) extractIntFromHex(hex, 37, 1);
		security = (byte) extractIntFromHex(hex, 38, 1);
		classABC = (byte) extractIntFromHex(hex, 39, 1);
		// Byte 40 is the last field read; the padding after it is ignored.
		trayEmpty = extractIntFromHex(hex, 40, 1) != 0;
	}

	public int getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(int orderCode) {
		this.orderCode = orderCode;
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

	public int getExpectedWeight() {
		return expectedWeight;
	}

	public void setExpectedWeight(int expectedWeight) {
		this.expectedWeight = expectedWeight;
	}

	public boolean getCheckWeight() {
		return checkWeight;
	}

	public void setCheckWeight(boolean checkWeight) {
		this.checkWeight = checkWeight;
	}

	public int getMaximumHeight() {
		return maximumHeight;
	}

	public void setMaximumHeight(int maximumHeight) {
		this.maximumHeight = maximumHeight;
	}

	public byte getVelocityHorizontal() {
		return velocityHorizontal;
	}

	public void setVelocityHorizontal(byte velocityHorizontal) {
		this.velocityHorizontal = velocityHorizontal;
	}

	public byte getVelocityVertical() {
		return velocityVertical;
	}

	public void setVelocityVertical(byte velocityVertical) {
		this.velocityVertical = velocityVertical;
	}

	public byte getAccelerationHorizontal() {
		return accelerationHorizontal;
	}

	public void setAccelerationHorizontal(byte accelerationHorizontal) {
		this.accelerationHorizontal = accelerationHorizontal;
	}

	public byte getAccelerationVertical() {
		return accelerationVertical;
	}

	public void setAccelerationVertical(byte accelerationVertical) {
		this.accelerationVertical = accelerationVertical;
	}

	public byte getDecelerationHorizontal() {
		return decelerationHorizontal;
	}

	public void setDecelerationHorizontal(byte decelerationHorizontal) {
		this.decelerationHorizontal = decelerationHorizontal;
	}

	public byte getDecelerationVertical() {
		return decelerationVertical;
	}

	public void setDecelerationVertical(byte decelerationVertical) {
		this.decelerationVertical = decelerationVertical;
	}

	public byte getTilt() {
		return tilt;
	}

	public void setTilt(byte tilt) {
		this.tilt = tilt;
	}

	public byte getSecurity() {
		return security;
	}

	public void setSecurity(byte security) {
		this.security = security;
	}

	public byte getClassABC() {
		return classABC;
	}

	public void setClassABC(byte classABC) {
		this.classABC = classABC;
	}

	public boolean isTrayEmpty() {
		return trayEmpty;
	}

	public void setTrayEmpty(boolean trayEmpty) {
		this.trayEmpty = trayEmpty;
	}
}
