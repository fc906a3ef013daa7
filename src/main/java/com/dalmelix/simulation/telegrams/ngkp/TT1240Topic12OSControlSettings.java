/*
 * Gives named access to the topic 12 content of a TT1240Version1 telegram. It holds a 2-byte OS
 * number at content byte 0 and control flags in content bytes 2 and 3, with each position taken
 * relative to getContentOffset(). Byte 2 has accessors for bits 0, 1 and 6, and byte 3 for bits 0
 * and 2.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1240Topic12OSControlSettings extends TT1240Version1 {
	private static final long serialVersionUID = 1L;
	
	public TT1240Topic12OSControlSettings() {
		this.topic = 12;
	}
	
	/**
	 * Copies another telegram by encoding it with toHex and decoding the result into this one.
	 * Unlike the no-argument constructor, it does not set topic to 12.
	 */
	public TT1240Topic12OSControlSettings(TT1240Version1 telegram) {
		fromHex(telegram.toHex());
	}
	
	//bit 0-15
	public int getOsNumber() {
		return getInt(0 + getContentOffset(), 2);
	}
	
	public void setOsNumber(int osNr) {
		setInt(osNr, 0 + getContentOffset(), 2);
	}
	
	//bit 16-23
	public boolean isVisionDeactivated() {
		return getBit(2 + getContentOffset(), 0);
	}
	
	public void setVisionDeactivated(boolean value) {
		setBit(value, 2 + getContentOffset(), 0);
	}
	
	public boolean isDepleteWcAndOs() {
		return getBit(2 + getContentOffset(), 1);
	}
	
	public void setDepleteWcAndOs(boolean value) {
		setBit(value, 2 + getContentOffset(), 1);
	}
	
	public boolean isLongTermBlocked() {
		return getBit(2 + getContentOffset(), 6);
	}
	
	public void setLongTermBlocked(boolean value) {
		setBit(value, 2 + getContentOffset(), 6);
	}
	
	//bit 24-31
	public boolean isBlockEntranceOS() {
		return getBit(3 + getContentOffset(), 0);
	}
	
	public void setBlockEntranceOS(boolean value) {
		setBit(value, 3 + getContentOffset(), 0);
	}
	
	public boolean isUnblockEntranceOS() {
		return getBit(3 + getContentOffset(), 2);
	}
	
	public void setUnblockEntranceOS(boolean value) {
		setBit(value, 3 + getContentOffset(), 2);
	}
}
