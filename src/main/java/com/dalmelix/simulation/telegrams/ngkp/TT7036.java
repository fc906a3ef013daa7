/*
 * Holds one Logimat rack-image record for a single support and converts it to and from the fixed
 * 100-byte hex form of NGKPTelegram. toHex takes the parent's header text, passes each field in
 * layout order with only a width, and pads with '0' to 200 hex characters. fromHex reads the
 * header through super.fromHex and each field at its own offset, so the toHex widths must add up
 * to those offsets.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Logimat rack image TT7036 (0x1B84): one support (currentSupport of totalSupports; 0/0 for a
 * single update), in both directions. Layout in bytes: header 0-9, requestID 10, producerID 14,
 * totalSupports 16, currentSupport 18, openingNo 20, rackSide 21, supportNo 22, absolutePosition
 * 24, height 26, deep 28, broken 30, blocked 31, connectable 32, turboUse 33, trayOnSupport 34,
 * occupied 35, teachOK 36, installed 37, zero padding up to 100. Texts are blank-padded on the
 * wire and read back without trailing blanks.
 */
public class TT7036 extends NGKPTelegram {

	/**
	 * Fixed serialization version; Java serialization rejects a stream whose stored value differs
	 * from this one.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Two bytes each, at 16 and 18. Nothing in this class relates them.
	 */
	protected int totalSupports;
	protected int currentSupport;
	/**
	 * One byte each, at 20 and 21, held as signed Java bytes. A wire value of 200 reads back as
	 * -56.
	 */
	protected byte openingNo;
	protected byte rackSide;
	/**
	 * Four two-byte values, from 22 through 29.
	 */
	protected int supportNo;
	protected int absolutePosition;
	protected int height;
	protected int deep;
	/**
	 * Eight one-byte flags from 30 through 37. Each is written as 1 or 0, and any non-zero byte
	 * reads back as true.
	 */
	protected boolean broken;
	protected boolean blocked;
	protected boolean connectable;
	protected boolean turboUse;
	protected boolean trayOnSupport;
	protected boolean occupied;
	protected boolean teachOK;
	protected boolean installed;

	/**
	 * A fresh instance carries type 7036 with subtype and version 0 before any fromHex call.
	 */
	public TT7036() {
		super();
		this.telegramType = 7036;
		this.subType = 0;
		this.version = 0;
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString()
				+ " totalSupports=" + totalSupports
				+ ", currentSupport=" + currentSupport
				+ ", openingNo=" + openingNo
				+ ", rackSide=" + rackSide
				+ ", supportNo=" + supportNo
				+ ", absolutePosition=" + absolutePosition
				+ ", height=" + height
				+ ", deep=" + deep
				+ ", broken=" + broken
				+ ", blocked=" + blocked
				+ ", connectable=" + connectable
				+ ", turboUse=" + turboUse
				+ ", trayOnSupport=" + trayOnSupport
				+ ", occupied=" + occupied
				+ ", teachOK=" + teachOK
				+ ", installed=" + installed + ",";
	}

	/**
	 * Worked from byte 16: two two-byte counters reach 20, two single bytes reach 22, four
	 * two-byte values reach 30, and eight flags end at 38, leaving 62 bytes of padding.
	 */
	@Override
	public String toHex() {
		String hex = super.toHex();
		hex = insertIntIntoHex(hex, totalSupports, 2);
		hex = insertIntIntoHex(hex, currentSupport, 2);
		// Byte fields widen to int with their sign before they reach the insert helper.
		hex = insertIntIntoHex(hex, openingNo, 1);
		hex = insertIntIntoHex(hex, rackSide, 1);
		hex = insertIntIntoHex(hex, supportNo, 2);
		hex = insertIntIntoHex(hex, absolutePosition, 2);
		hex = insertIntIntoHex(hex, height, 2);
		hex = insertIntIntoHex(hex, deep, 2);
		hex = insertIntIntoHex(hex, broken ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, blocked ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, connectable ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, turboUse ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, trayOnSupport ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, occupied ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, teachOK ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, installed ? 1 : 0, 1);
		// Pads to 200 hex characters, two per byte.
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		// Each read names its own offset, so the order of these lines does not matter.
		super.fromHex(hex);
		totalSupports = extractIntFromHex(hex, 16, 2);
		currentSupport = extractIntFromHex(hex, 18, 2);
		openingNo = (byte) extractIntFromHex(hex, 20, 1);
		rackSide = (byte) extractIntFromHex(hex, 21, 1);
		supportNo = extractIntFromHex(hex, 22, 2);
		absolutePosition = extractIntFromHex(hex, 24, 2);
		height = extractIntFromHex(hex, 26, 2);
		deep = extractIntFromHex(hex, 28, 2);
		// A comparison with zero, so a received 2 becomes true and is written back as 1.
		broken = extractIntFromHex(hex, 30, 1) != 0;
		blocked = extractIntFromHex(hex, 31, 1) != 0;
		connectable = extractIntFromHex(hex, 32, 1) != 0;
		turboUse = extractIntFromHex(hex, 33, 1) != 0;
		trayOnSupport = extractIntFromHex(hex, 34, 1) != 0;
		occupied = extractIntFromHex(hex, 35, 1) != 0;
		teachOK = extractIntFromHex(hex, 36, 1) != 0;
		installed = extractIntFromHex(hex, 37, 1) != 0;
	}

	/**
	 * Accessors store and return the fields as given. The flag getters use the get prefix.
	 */
	public int getTotalSupports() {
		return totalSupports;
	}

	public void setTotalSupports(int totalSupports) {
		this.totalSupports = totalSupports;
	}

	public int getCurrentSupport() {
		return currentSupport;
	}

	public void setCurrentSupport(int currentSupport) {
		this.currentSupport = currentSupport;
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

	public int getAbsolutePosition() {
		return absolutePosition;
	}

	public void setAbsolutePosition(int absolutePosition) {
		this.absolutePosition = absolutePosition;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getDeep() {
		return deep;
	}

	public void setDeep(int deep) {
		this.deep = deep;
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

	public boolean getConnectable() {
		return connectable;
	}

	public void setConnectable(boolean connectable) {
		this.connectable = connectable;
	}

	public boolean getTurboUse() {
		return turboUse;
	}

	public void setTurboUse(boolean turboUse) {
		this.turboUse = turboUse;
	}

	public boolean getTrayOnSupport() {
		return trayOnSupport;
	}

	public void setTrayOnSupport(boolean trayOnSupport) {
		this.trayOnSupport = trayOnSupport;
	}

	public boolean getOccupied() {
		return occupied;
	}

	public void setOccupied(boolean occupied) {
		this.occupied = occupied;
	}

	public boolean getTeachOK() {
		return teachOK;
	}

	public void setTeachOK(boolean teachOK) {
		this.teachOK = teachOK;
	}

	public boolean getInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
}
