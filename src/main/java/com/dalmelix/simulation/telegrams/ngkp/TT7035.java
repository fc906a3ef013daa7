/*
 * Holds one Logimat stock-image record for a single tray and converts it to and from the fixed
 * 100-byte hex form of NGKPTelegram. toHex takes the parent's header text, passes each field in
 * layout order with only a width, and pads with '0' to 200 hex characters. fromHex reads the
 * header through super.fromHex and each field at its own byte offset. The two tray texts are the
 * only strings, ten bytes each, and come back with trailing whitespace removed. Most one-byte
 * values are held as Java bytes, so wire values above 127 read back as negative numbers.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Logimat stock image TT7035 (0x1B83): one tray (currentTray of totalTrays; 0/0 for a single
 * update), in both directions. Layout in bytes: header 0-9, requestID 10, producerID 14,
 * totalTrays 16, currentTray 18, trayNo 20, trayID 22, trayName 32, broken 42, blocked 43,
 * trayLoad 44, maximumLoad 46, trayWeight 48, trayHeight 50, tilt 52, security 53,
 * velocityHorizontal 54, velocityVertical 55, accelerationHorizontal 56, accelerationVertical 57,
 * decelerationHorizontal 58, decelerationVertical 59, classABC 60, currentOpeningNo 61,
 * currentSide 62, currentSupportNo 63, originalOpeningNo 65, originalSide 66, originalSupportNo
 * 67, trayCycles 69, floorHeight 73, floorType 75, zero padding up to 100. Texts are blank-padded
 * on the wire and read back without trailing blanks.
 */
public class TT7035 extends NGKPTelegram {

	/**
	 * Fixed serialization version; Java serialization rejects a stream whose stored value differs
	 * from this one.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * totalTrays and currentTray take two bytes each, at 16 and 18. Nothing in this class relates
	 * them, so any pair of values is written and read as given.
	 */
	protected int totalTrays;
	protected int currentTray;
	protected int trayNo;
	/**
	 * Both texts start as empty strings rather than null. Each takes ten bytes on the wire, at 22
	 * and 32.
	 */
	protected String trayID = "";
	protected String trayName = "";
	/**
	 * One byte each, at 42 and 43. Written as 1 or 0; any non-zero byte reads back as true.
	 */
	protected boolean broken;
	protected boolean blocked;
	/**
	 * Four two-byte values, from 44 through 51.
	 */
	protected int trayLoad;
	protected int maximumLoad;
	protected int trayWeight;
	protected int trayHeight;
	/**
	 * Eleven one-byte values from 52 through 62, held as signed Java bytes. A wire value of 200
	 * reads back as -56.
	 */
	protected byte tilt;
	protected byte security;
	protected byte velocityHorizontal;
	protected byte velocityVertical;
	protected byte accelerationHorizontal;
	protected byte accelerationVertical;
	protected byte decelerationHorizontal;
	protected byte decelerationVertical;
	protected byte classABC;
	protected byte currentOpeningNo;
	protected byte currentSide;
	/**
	 * The original position mirrors the current one four bytes later. Current opening, side and
	 * support sit at 61, 62 and 63; the original ones sit at 65, 66 and 67.
	 */
	protected int currentSupportNo;
	protected byte originalOpeningNo;
	protected byte originalSide;
	protected int originalSupportNo;
	/**
	 * trayCycles is the only four-byte field, at 69. floorHeight takes two bytes at 73, and
	 * floorType one byte at 75.
	 */
	protected int trayCycles;
	protected int floorHeight;
	protected byte floorType;

	/**
	 * A fresh instance carries type 7035 with subtype and version 0 before any fromHex call.
	 */
	public TT7035() {
		super();
		this.telegramType = 7035;
		this.subType = 0;
		this.version = 0;
	}

	/**
	 * Strings print without quotes, so an empty trayID shows as "trayID=,".
	 */
	@Override
	public String fieldsToString() {
		return super.fieldsToString()
				+ " totalTrays=" + totalTrays
				+ ", currentTray=" + currentTray
				+ ", trayNo=" + trayNo
				+ ", trayID=" + trayID
				+ ", trayName=" + trayName
				+ ", broken=" + broken
				+ ", blocked=" + blocked
				+ ", trayLoad=" + trayLoad
				+ ", maximumLoad=" + maximumLoad
				+ ", trayWeight=" + trayWeight
				+ ", trayHeight=" + trayHeight
				+ ", tilt=" + tilt
				+ ", security=" + security
				+ ", velocityHorizontal=" + velocityHorizontal
				+ ", velocityVertical=" + velocityVertical
				+ ", accelerationHorizontal=" + accelerationHorizontal
				+ ", accelerationVertical=" + accelerationVertical
				+ ", decelerationHorizontal=" + decelerationHorizontal
				+ ", decelerationVertical=" + decelerationVertical
				+ ", classABC=" + classABC
				+ ", currentOpeningNo=" + currentOpeningNo
				+ ", currentSide=" + currentSide
				+ ", currentSupportNo=" + currentSupportNo
				+ ", originalOpeningNo=" + originalOpeningNo
				+ ", originalSide=" + originalSide
				+ ", originalSupportNo=" + originalSupportNo
				+ ", trayCycles=" + trayCycles
				+ ", floorHeight=" + floorHeight
				+ ", floorType=" + floorType + ",";
	}

	/**
	 * Worked from byte 16: three two-byte ints reach 22, two ten-byte texts reach 42, two flags
	 * reach 44, four two-byte values reach 52, and eleven single bytes reach 63. Then
	 * currentSupportNo reaches 65, two bytes reach 67, originalSupportNo reaches 69, trayCycles
	 * reaches 73 and floorHeight 75. floorType ends at 76, leaving 24 bytes of padding.
	 */
	@Override
	public String toHex() {
		String hex = super.toHex();
		hex = insertIntIntoHex(hex, totalTrays, 2);
		hex = insertIntIntoHex(hex, currentTray, 2);
		hex = insertIntIntoHex(hex, trayNo, 2);
		// Texts go out blank-padded to ten bytes each.
		hex = insertStringIntoHex(hex, trayID, 10);
		hex = insertStringIntoHex(hex, trayName, 10);
		hex = insertIntIntoHex(hex, broken ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, blocked ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, trayLoad, 2);
		hex = insertIntIntoHex(hex, maximumLoad, 2);
		hex = insertIntIntoHex(hex, trayWeight, 2);
		hex = insertIntIntoHex(hex, trayHeight, 2);
		// Each byte field widens to int with its sign, so a stored -56 reaches the helper as the
		// int -56, not as 200.
		hex = insertIntIntoHex(hex, tilt, 1);
		hex = insertIntIntoHex(hex, security, 1);
		hex = insertIntIntoHex(hex, velocityHorizontal, 1);
		hex = insertIntIntoHex(hex, velocityVertical, 1);
		hex = insertIntIntoHex(hex, accelerationHorizontal, 1);
		hex = insertIntIntoHex(hex, accelerationVertical, 1);
		hex = insertIntIntoHex(hex, decelerationHorizontal, 1);
		hex = insertIntIntoHex(hex, decelerationVertical, 1);
		hex = insertIntIntoHex(hex, classABC, 1);
		hex = insertIntIntoHex(hex, currentOpeningNo, 1);
		hex = insertIntIntoHex(hex, currentSide, 1);
		hex = insertIntIntoHex(hex, currentSupportNo, 2);
		hex = insertIntIntoHex(hex, originalOpeningNo, 1);
		hex = insertIntIntoHex(hex, originalSide, 1);
		hex = insertIntIntoHex(hex, originalSupportNo, 2);
		hex = insertIntIntoHex(hex, trayCycles, 4);
		hex = insertIntIntoHex(hex, floorHeight, 2);
		hex = insertIntIntoHex(hex, floorType, 1);
		// Pads to 200 hex characters, two per byte, so bytes 76 to 99 read back as zero.
		return rightPad(hex, '0', 200);
	}

	/**
	 * Each read names its own offset, so only offsets and widths must match the layout, not the
	 * order of these lines.
	 */
	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		totalTrays = extractIntFromHex(hex, 16, 2);
		currentTray = extractIntFromHex(hex, 18, 2);
		trayNo = extractIntFromHex(hex, 20, 2);
		// stripTrailing drops every trailing whitespace character. "XY" padded to ten bytes comes
		// back as "XY", and a text ending in real spaces loses them, while leading spaces stay.
		trayID = extractStringFromHex(hex, 22, 10).stripTrailing();
		trayName = extractStringFromHex(hex, 32, 10).stripTrailing();
		broken = extractIntFromHex(hex, 42, 1) != 0;
		blocked = extractIntFromHex(hex, 43, 1) != 0;
		trayLoad = extractIntFromHex(hex, 44, 2);
		maximumLoad = extractIntFromHex(hex, 46, 2);
		trayWeight = extractIntFromHex(hex, 48, 2);
		trayHeight = extractIntFromHex(hex, 50, 2);
		// The (byte) cast keeps the low eight bits only, so a wire value of 200 becomes -56.
		tilt = (byte) extractIntFromHex(hex, 52, 1);
		security = (byte) extractIntFromHex(hex, 53, 1);
		velocityHorizontal = (byte) extractIntFromHex(hex, 54, 1);
		velocityVertical = (byte) extractIntFromHex(hex, 55, 1);
		accelerationHorizontal = (byte) extractIntFromHex(hex, 56, 1);
		accelerationVertical = (byte) extractIntFromHex(hex, 57, 1);
		decelerationHorizontal = (byte) extractIntFromHex(hex, 58, 1);
		decelerationVertical = (byte) extractIntFromHex(hex, 59, 1);
		classABC = (byte) extractIntFromHex(hex, 60, 1);
		currentOpeningNo = (byte) extractIntFromHex(hex, 61, 1);
		currentSide = (byte) extractIntFromHex(hex, 62, 1);
		// The two-byte support numbers go into int fields with no narrowing cast.
		currentSupportNo = extractIntFromHex(hex, 63, 2);
		originalOpeningNo = (byte) extractIntFromHex(hex, 65, 1);
		originalSide = (byte) extractIntFromHex(hex, 66, 1);
		originalSupportNo = extractIntFromHex(hex, 67, 2);
		trayCycles = extractIntFromHex(hex, 69, 4);
		floorHeight = extractIntFromHex(hex, 73, 2);
		floorType = (byte) extractIntFromHex(hex, 75, 1);
	}

	/**
	 * Accessors store and return the fields as given. The flag getters use the get prefix, not is.
	 */
	public int getTotalTrays() {
		return totalTrays;
	}

	public void setTotalTrays(int totalTrays) {
		this.totalTrays = totalTrays;
	}

	public int getCurrentTray() {
		return currentTray;
	}

	public void setCurrentTray(int currentTray) {
		this.currentTray = currentTray;
	}

	public int getTrayNo() {
		return trayNo;
	}

	public void setTrayNo(int trayNo) {
		this.trayNo = trayNo;
	}

	public String getTrayID() {
		return trayID;
	}

	public void setTrayID(String trayID) {
		this.trayID = trayID;
	}

	public String getTrayName() {
		return trayName;
	}

	public void setTrayName(String trayName) {
		this.trayName = trayName;
	}

	public boolean getBroken() {
		return broken;
	}

	public void setBroken(boolean broken) {
		this.broken = broken;
	}

	public boolean getBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public int getTrayLoad() {
		return trayLoad;
	}

	public void setTrayLoad(int trayLoad) {
		this.trayLoad = trayLoad;
	}

	public int getMaximumLoad() {
		return maximumLoad;
	}

	public void setMaximumLoad(int maximumLoad) {
		this.maximumLoad = maximumLoad;
	}

	public int getTrayWeight() {
		return trayWeight;
	}

	public void setTrayWeight(int trayWeight) {
		this.trayWeight = trayWeight;
	}

	public int getTrayHeight() {
		return trayHeight;
	}

	public void setTrayHeight(int trayHeight) {
		this.trayHeight = trayHeight;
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

	public byte getClassABC() {
		return classABC;
	}

	public void setClassABC(byte classABC) {
		this.classABC = classABC;
	}

	public byte getCurrentOpeningNo() {
		return currentOpeningNo;
	}

	public void setCurrentOpeningNo(byte currentOpeningNo) {
		this.currentOpeningNo = currentOpeningNo;
	}

	public byte getCurrentSide() {
		return currentSide;
	}

	public void setCurrentSide(byte currentSide) {
		this.currentSide = currentSide;
	}

	public int getCurrentSupportNo() {
		return currentSupportNo;
	}

	public void setCurrentSupportNo(int currentSupportNo) {
		this.currentSupportNo = currentSupportNo;
	}

	public byte getOriginalOpeningNo() {
		return originalOpeningNo;
	}

	public void setOriginalOpeningNo(byte originalOpeningNo) {
		this.originalOpeningNo = originalOpeningNo;
	}

	public byte getOriginalSide() {
		return originalSide;
	}

	public void setOriginalSide(byte originalSide) {
		this.originalSide = originalSide;
	}

	public int getOriginalSupportNo() {
		return originalSupportNo;
	}

	public void setOriginalSupportNo(int originalSupportNo) {
		this.originalSupportNo = originalSupportNo;
	}

	public int getTrayCycles() {
		return trayCycles;
	}

	public void setTrayCycles(int trayCycles) {
		this.trayCycles = trayCycles;
	}

	public int getFloorHeight() {
		return floorHeight;
	}

	public void setFloorHeight(int floorHeight) {
		this.floorHeight = floorHeight;
	}

	public byte getFloorType() {
		return floorType;
	}

	public void setFloorType(byte floorType) {
		this.floorType = floorType;
	}
}
