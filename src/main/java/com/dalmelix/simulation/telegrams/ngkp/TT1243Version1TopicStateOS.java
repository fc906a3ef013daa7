/*
 * Gives named access to the OS state content of a TT1243Version1 telegram, with every position
 * relative to getContentOffset(). It holds a 2-byte OS number at content byte 0, flags at bits 0,
 * 1 and 6 of content byte 2, and four state flags at bits 0 to 3 of content byte 3. The first
 * three content bytes use the same positions as the topic 12 control settings telegram.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1243Version1TopicStateOS extends TT1243Version1 {
	private static final long serialVersionUID = 1L;
	
	//bit 0-15
	public int getOsNumber() {
		// The OS number spans content bytes 0 and 1, which is why the flag accessors start at
		// content byte 2.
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
	public boolean isWcAndOsCompletelyEmpty() {
		// Content byte 3 carries four state flags in consecutive bits 0 to 3; bits 4 to 7 have no
		// accessor here.
		return getBit(3 + getContentOffset(), 0);
	}
	
	public void setWcAndOsCompletelyEmpty(boolean value) {
		setBit(value, 3 + getContentOffset(), 0);
	}
	
	public boolean isRobotInAutomaticMode() {
		return getBit(3 + getContentOffset(), 1);
	}
	
	public void setRobotInAutomaticMode(boolean value) {
		setBit(value, 3 + getContentOffset(), 1);
	}
	
	public boolean isEntranceLocationBlocked() {
		return getBit(3 + getContentOffset(), 2);
	}
	
	public void setEntranceLocationBlocked(boolean value) {
		setBit(value, 3 + getContentOffset(), 2);
	}
	
	public boolean isSecondEntranceLocationBlocked() {
		return getBit(3 + getContentOffset(), 3);
	}
	
	public void setSecondEntranceLocationBlocked(boolean value) {
		setBit(value, 3 + getContentOffset(), 3);
	}
}
