/*
 * Models a status telegram that carries counters, aisle and level numbers, four door status codes
 * and four system-state bytes, and encodes it to or decodes it from a hex string. Setters fill the
 * fields. toHex writes them in fixed byte order after topic and statusRequestID and pads the
 * result to 100 bytes, and fromHex reads them back from the same offsets. Four setters change
 * single bits of systemState2 through activateBit and keep its other bits, whereas setSystemState2
 * replaces the whole byte, so calling it after them overwrites those flags.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * 
 * AR status
 * 
 * Version 3
 *
 */

public class TT1434Version3Topic22 extends TT1434 {
	
	private static final long serialVersionUID = 1L;
	
	private int aac;
	/**
	 * The four system-state values take one byte each on the wire; every other numeric field takes
	 * two.
	 */
	private int systemState1;
	private int systemState2;
	private int systemState3;
	private int systemState4;
	private int registeredFlexiShuttles;
	private int connectedFlexiShuttles;
	private int storageAisle;
	private int connectingAisle;
	private int accessLevel;
	private int driveLevel;
	private int statusCodeDoor1;
	private int statusCodeDoor2;
	private int statusCodeDoor3;
	private int statusCodeDoor4;
	private int disableDriveLevelsAbove;
	private int disableDriveLevelsBelow;
	private int aisleNotReachable;
	
	public TT1434Version3Topic22() {
		super();
		this.version = 3;
		this.subType = 0;
		this.statusRequestID = 0;
		this.topic = 22;
		this.content = "";
	}

	@Override
	public int getContentOffset() {
		return 16;
	}

	@Override
	public int getContentLength() {
		return 32;
	}

	@Override
	public String fieldsToString() {
		String result = super.fieldsToString();
		result += " topic=" + this.topic + ",";
		result += " statusRequestID=" + this.statusRequestID + ",";
		result += " aac=" + this.aac + ",";
		result += " systemState1=" + this.systemState1 + ",";
		result += " systemState2=" + this.systemState2 + ",";
		result += " systemState3=" + this.systemState3 + ",";
		result += " systemState4=" + this.systemState4 + ",";
		result += " registeredFlexiShuttles=" + this.registeredFlexiShuttles + ",";
		result += " connectedFlexiShuttles=" + this.connectedFlexiShuttles + ",";
		result += " storageAisle=" + this.storageAisle + ",";
		result += " connectingAisle=" + this.connectingAisle + ",";
		result += " accessLevel=" + this.accessLevel + ",";
		result += " driveLevel=" + this.driveLevel + ",";
		result += " statusCodeDoor1=" + this.statusCodeDoor1 + ",";
		result += " statusCodeDoor2=" + this.statusCodeDoor2 + ",";
		result += " statusCodeDoor3=" + this.statusCodeDoor3 + ",";
		result += " statusCodeDoor4=" + this.statusCodeDoor4 + ",";
		result += " disableDriveLevelsAbove=" + this.disableDriveLevelsAbove + ",";
		result += " disableDriveLevelsBelow=" + this.disableDriveLevelsBelow + ",";
		result += " aisleNotReachable=" + this.aisleNotReachable;
		return result;
	}

	@Override
	public String toHex() {
		String str = super.toHex();
		// Removes the last 6 bytes of the base encoding; topic (2 bytes) and statusRequestID (4
		// bytes) refill them, so aac starts at byte 16, where fromHex reads it.
		str = str.substring(0, str.length() - 12);
		str = insertIntIntoHex(str, this.topic, 2);
		str = insertIntIntoHex(str, this.statusRequestID, 4);
		str = insertIntIntoHex(str, this.aac, 2);
		// One byte each, so the four states cover bytes 18 to 21 and registeredFlexiShuttles
		// starts at byte 22.
		str = insertIntIntoHex(str, this.systemState1, 1);
		str = insertIntIntoHex(str, this.systemState2, 1);
		str = insertIntIntoHex(str, this.systemState3, 1);
		str = insertIntIntoHex(str, this.systemState4, 1);
		str = insertIntIntoHex(str, this.registeredFlexiShuttles, 2);
		str = insertIntIntoHex(str, this.connectedFlexiShuttles, 2);
		str = insertIntIntoHex(str, this.storageAisle, 2);
		str = insertIntIntoHex(str, this.connectingAisle, 2);
		str = insertIntIntoHex(str, this.accessLevel, 2);
		str = insertIntIntoHex(str, this.driveLevel, 2);
		str = insertIntIntoHex(str, this.statusCodeDoor1, 2);
		str = insertIntIntoHex(str, this.statusCodeDoor2, 2);
		str = insertIntIntoHex(str, this.statusCodeDoor3, 2);
		str = insertIntIntoHex(str, this.statusCodeDoor4, 2);
		str = insertIntIntoHex(str, this.disableDriveLevelsAbove, 2);
		str = insertIntIntoHex(str, this.disableDriveLevelsBelow, 2);
		str = insertIntIntoHex(str, this.aisleNotReachable, 2);
		// pad the telegram with zeros up to 100 bytes
		str = insertIntIntoHex(str, 0, 100 - (str.length()/2));
		return str;
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		// Zeroed after the base parse, so these header values are 0 for this telegram regardless
		// of the input.
		this.requestID = 0;
		this.producerID = 0;
		this.topic = extractIntFromHex(hex, 10, 2);
		this.statusRequestID = extractIntFromHex(hex, 12, 4);
		this.aac = extractIntFromHex(hex, 16, 2);
		// These offsets must match the byte widths used in toHex; changing a width in one method
		// shifts every later offset, and the other method needs the same change.
		this.systemState1 = extractIntFromHex(hex, 18, 1);
		this.systemState2 = extractIntFromHex(hex, 19, 1);
		this.systemState3 = extractIntFromHex(hex, 20, 1);
		this.systemState4 = extractIntFromHex(hex, 21, 1);
		this.registeredFlexiShuttles = extractIntFromHex(hex, 22, 2);
		this.connectedFlexiShuttles = extractIntFromHex(hex, 24, 2);
		this.storageAisle = extractIntFromHex(hex, 26, 2);
		this.connectingAisle = extractIntFromHex(hex, 28, 2);
		this.accessLevel = extractIntFromHex(hex, 30, 2);
		this.driveLevel = extractIntFromHex(hex, 32, 2);
		// Door codes are read back as plain ints; only the setters go through
		// AccessDoorStatusCode.
		this.statusCodeDoor1 = extractIntFromHex(hex, 34, 2);
		this.statusCodeDoor2 = extractIntFromHex(hex, 36, 2);
		this.statusCodeDoor3 = extractIntFromHex(hex, 38, 2);
		this.statusCodeDoor4 = extractIntFromHex(hex, 40, 2);
		this.disableDriveLevelsAbove = extractIntFromHex(hex, 42, 2);
		this.disableDriveLevelsBelow = extractIntFromHex(hex, 44, 2);
		this.aisleNotReachable = extractIntFromHex(hex, 46, 2);
	}
	
	public void setAac(int aac) {
		this.aac = aac;
	}
	
	public void setSystemState1(int systemState1) {
		this.systemState1 = systemState1;
	}
	
	public void setSystemState2(int systemState2) {
		this.systemState2 = systemState2;
	}
	
	public void setSystemState3(int systemState3) {
		this.systemState3 = systemState3;
	}
	
	public void setSystemState4(int systemState4) {
		this.systemState4 = systemState4;
	}
	
	public void setRegisteredFlexiShuttles(int registeredFlexiShuttles) {
		this.registeredFlexiShuttles = registeredFlexiShuttles;
	}
	
	public void setConnectedFlexiShuttles(int connectedFlexiShuttles) {
		this.connectedFlexiShuttles = connectedFlexiShuttles;
	}
	
	public void setStorageAisle(int rackingAisle) {
		this.storageAisle = rackingAisle;
	}
	
	public void setConnectingAisle(int connectingAisle) {
		this.connectingAisle = connectingAisle;
	}
	
	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}
	
	/**
	 * Stores the enum's numeric value; a null argument throws NullPointerException.
	 */
	public void setStatusCodeDoor1(AccessDoorStatusCode accessDoorStatusCode) {
		this.statusCodeDoor1 = accessDoorStatusCode.getValue();
	}
	
	public void setStatusCodeDoor2(AccessDoorStatusCode accessDoorStatusCode) {
		this.statusCodeDoor2 = accessDoorStatusCode.getValue();
	}
	
	public void setStatusCodeDoor3(AccessDoorStatusCode accessDoorStatusCode) {
		this.statusCodeDoor3 = accessDoorStatusCode.getValue();
	}
	
	public void setStatusCodeDoor4(AccessDoorStatusCode accessDoorStatusCode) {
		this.statusCodeDoor4 = accessDoorStatusCode.getValue();
	}
	
	/**
	 * 1 = automatic, 0 = manual
	 * @param isAutomatic flag for automatic, false for manual
	 */
	public void setAutomaticOn(boolean isAutomatic) {
		// Sets bit 0 of systemState2: 0x20 becomes 0x21 when true, and 0x21 becomes 0x20 when
		// false.
		this.systemState2 = activateBit(isAutomatic, this.systemState2,0);
	}
	
	/**
	 * 1 = is fire alarm, 0 = no fire alarm
	 * @param isFireAlarm flag for fire alarm state
	 */
	public void setFireAlarm(boolean isFireAlarm) {
		// Sets bit 5 (mask 0x20) of systemState2.
		this.systemState2 = activateBit(isFireAlarm, this.systemState2,5);
	}
	
	/**
	 * 1 = error, 0 = no error
	 * @param isError flag for an AR error
	 */
	public void setError(boolean isError) {
		// Sets bit 6 (mask 0x40) of systemState2.
		this.systemState2 = activateBit(isError, this.systemState2, 6);
	}
	
	/**
	 * 1 = stop on emergency, 0 = no emergency
	 * @param isEmergencyStop flag for an emergency (E-Stop)
	 */
	public void setEmergencyStop(boolean isEmergencyStop) {
		// Sets bit 7 (mask 0x80); with all four flags on and no other bits set, systemState2 is
		// 0x80 + 0x40 + 0x20 + 0x01 = 0xE1.
		this.systemState2 = activateBit(isEmergencyStop, this.systemState2, 7);
	}
	
	public void setDisableDriveLevelsAbove(int disableDriveLevelsAbove) {
		this.disableDriveLevelsAbove = disableDriveLevelsAbove;
	}

	public void setDisableDriveLevelsBelow(int disableDriveLevelsBelow) {
		this.disableDriveLevelsBelow = disableDriveLevelsBelow;
	}
	
	public void setAisleNotReachable(int aisleNotReachable) {
		this.aisleNotReachable = aisleNotReachable;
	}
	
	/**
	 * Sets or clears one bit and returns the new value with the other bits unchanged: target 0x05
	 * with offset 1 and activate true gives 0x07, and target 0x07 with offset 0 and activate false
	 * gives 0x06. Java shifts an int by offset mod 32, so offsets above 31 wrap around.
	 */
	private int activateBit(boolean activate, int target, int offset) {
		if(activate) {
			return target | (1 << offset);
		} else {
			return target & ~(1 << offset);
		}
	}

}
