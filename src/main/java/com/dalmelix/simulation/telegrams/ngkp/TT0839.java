/*
 * Converts the pallet parameter telegram 0839 between its fields and a hex string, two characters
 * per byte. Unlike the TT081x telegrams, it writes the 10-byte header itself and then appends each
 * body field in layout order. fromHex reads every field back from its fixed byte offset, so toHex
 * and fromHex must keep the same offsets and widths. telegramLength links the two: fromHex records
 * the received length and toHex pads the output to it, so a decoded telegram is encoded again at
 * the length it arrived with.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Pallet parameter telegram TT0839 (0x0347): parameter write (order 8301) by MFS, its
 * acknowledge, and the parameter request (topic 4, acknowledge 8351). Topic 1 is remote control of
 * one conveyor position, topic 2 speed and acceleration of one conveyor unit. Layout in bytes:
 * header 0-9, topic 10, requestID 12, order 16, acknowledge 18, conveyorUnit 20, conveyorPosition
 * 22, defaultConveyorUnit 24, defaultConveyorPosition 26, transportMovementTimeout 28, time 30
 * (both in 100 ms), ackType 32, flags 33 (bit 0: suppress 8003 busy telegram), pairBuildingTime 34
 * (100 ms), controlFlags1 36, controlFlags2 37, maxAcceleration 38, maxVelocity 40 (percent), zero
 * padding up to 100. telegramLength is the received length in bytes.
 */
public class TT0839 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	/**
	 * Length in bytes, 100 by default. fromHex sets it from the input and toHex uses it as the
	 * padding target.
	 */
	protected int telegramLength;
	protected int order;
	protected int acknowledge;
	protected int conveyorUnit;
	protected int conveyorPosition;
	protected int defaultConveyorUnit;
	protected int defaultConveyorPosition;
	protected int transportMovementTimeout;
	protected int time;
	protected int ackType;
	/**
	 * Sent as a whole byte at 33 holding 1 or 0, but read back from bit 0 only.
	 */
	protected boolean suppress8003BusyTelegram;
	protected int pairBuildingTime;
	/**
	 * Eight flags each, one byte on the wire at 36 and 37. The constructor creates both arrays, so
	 * a new telegram already has eight cleared flags per byte.
	 */
	protected boolean[] controlFlags1;
	protected boolean[] controlFlags2;
	protected int maxAcceleration;
	protected int maxVelocity;

	public TT0839() {
		super();
		this.telegramType = 839; // 0x0347
		this.subType = 0;
		this.version = 0;
		this.telegramLength = 100;
		this.controlFlags1 = new boolean[8];
		this.controlFlags2 = new boolean[8];
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString() + " telegramLength=" + telegramLength + ", topic=" + topic
				+ ", order=" + order + ", acknowledge=" + acknowledge
				+ ", conveyor=" + conveyorUnit + "/" + conveyorPosition
				+ ", defaultConveyor=" + defaultConveyorUnit + "/" + defaultConveyorPosition
				+ ", transportMovementTimeout=" + transportMovementTimeout + ", time=" + time
				+ ", ackType=" + ackType + ", suppress8003BusyTelegram=" + suppress8003BusyTelegram
				+ ", pairBuildingTime=" + pairBuildingTime
				+ ", controlFlags1=" + bitsToString(controlFlags1) + ", controlFlags2=" + bitsToString(controlFlags2)
				+ ", maxAcceleration=" + maxAcceleration + ", maxVelocity=" + maxVelocity + ",";
	}

	@Override
	public String toHex() {
		String hex = "";
		hex = insertIntIntoHex(hex, senderID, 2);
		hex = insertIntIntoHex(hex, receiverID, 2);
		hex = insertIntIntoHex(hex, telegramType, 2);
		hex = insertIntIntoHex(hex, subType, 2);
		hex = insertIntIntoHex(hex, version, 2);
		// The body starts here: topic is 2 bytes at 10, requestID 4 bytes at 12, then 2-byte
		// fields from 16 up to time at 30.
		hex = insertIntIntoHex(hex, topic, 2);
		hex = insertIntIntoHex(hex, requestID, 4);
		hex = insertIntIntoHex(hex, order, 2);
		hex = insertIntIntoHex(hex, acknowledge, 2);
		hex = insertIntIntoHex(hex, conveyorUnit, 2);
		hex = insertIntIntoHex(hex, conveyorPosition, 2);
		hex = insertIntIntoHex(hex, defaultConveyorUnit, 2);
		hex = insertIntIntoHex(hex, defaultConveyorPosition, 2);
		hex = insertIntIntoHex(hex, transportMovementTimeout, 2);
		hex = insertIntIntoHex(hex, time, 2);
		// ackType and the suppress flag are single bytes at 32 and 33, the only one-byte integers
		// in this layout.
		hex = insertIntIntoHex(hex, ackType, 1);
		hex = insertIntIntoHex(hex, suppress8003BusyTelegram ? 1 : 0, 1);
		hex = insertIntIntoHex(hex, pairBuildingTime, 2);
		hex = insertBitsIntoHex(hex, controlFlags1, 1);
		hex = insertBitsIntoHex(hex, controlFlags2, 1);
		// maxVelocity is the last written field and ends at byte 42; everything after it up to
		// telegramLength is '0' padding.
		hex = insertIntIntoHex(hex, maxAcceleration, 2);
		hex = insertIntIntoHex(hex, maxVelocity, 2);
		// Pads to 2 * telegramLength hex characters, e.g. 200 for the default of 100 bytes.
		return rightPad(hex, '0', 2 * telegramLength);
	}

	@Override
	public void fromHex(String hex) {
		// Taken from the raw length: a 120-byte telegram arrives as 240 hex characters and gives
		// telegramLength 120, so toHex later pads back to 240.
		telegramLength = hex.length() / 2;
		senderID = extractIntFromHex(hex, 0, 2);
		receiverID = extractIntFromHex(hex, 2, 2);
		telegramType = extractIntFromHex(hex, 4, 2);
		subType = extractIntFromHex(hex, 6, 2);
		version = extractIntFromHex(hex, 8, 2);
		topic = extractIntFromHex(hex, 10, 2);
		requestID = extractIntFromHex(hex, 12, 4);
		order = extractIntFromHex(hex, 16, 2);
		acknowledge = extractIntFromHex(hex, 18, 2);
		conveyorUnit = extractIntFromHex(hex, 20, 2);
		conveyorPosition = extractIntFromHex(hex, 22, 2);
		defaultConveyorUnit = extractIntFromHex(hex, 24, 2);
		defaultConveyorPosition = extractIntFromHex(hex, 26, 2);
		transportMovementTimeout = extractIntFromHex(hex, 28, 2);
		time = extractIntFromHex(hex, 30, 2);
		ackType = extractIntFromHex(hex, 32, 1);
		// Masking with 1 ignores the other seven bits of byte 33, so byte values 1 and 3 both read
		// as true.
		suppress8003BusyTelegram = (extractIntFromHex(hex, 33, 1) & 1) != 0;
		pairBuildingTime = extractIntFromHex(hex, 34, 2);
		// Fresh arrays are created on each decode, so arrays handed out earlier by
		// getControlFlags1/2 keep their old content and are not written into.
		controlFlags1 = new boolean[8];
		controlFlags2 = new boolean[8];
		extractBitsFromHex(hex, controlFlags1, 36, 1);
		extractBitsFromHex(hex, controlFlags2, 37, 1);
		maxAcceleration = extractIntFromHex(hex, 38, 2);
		// Bytes after 42 are not read; they count only toward telegramLength.
		maxVelocity = extractIntFromHex(hex, 40, 2);
	}

	/** @return "system/conveyorUnit/conveyorPosition" */
	public String getSourceID(int system) {
		// E.g. system 1, conveyorUnit 20, conveyorPosition 3 gives "1/20/3". The system number is
		// not part of the telegram and comes from the caller.
		return system + "/" + conveyorUnit + "/" + conveyorPosition;
	}

	/** @return "system/defaultConveyorUnit/defaultConveyorPosition" */
	public String getDefaultDestinationID(int system) {
		// Same format built from the default conveyor fields, e.g. "1/21/1"; the system again
		// comes from the caller.
		return system + "/" + defaultConveyorUnit + "/" + defaultConveyorPosition;
	}

	public int getTelegramLength() {
		return telegramLength;
	}

	public void setTelegramLength(int telegramLength) {
		this.telegramLength = telegramLength;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getAcknowledge() {
		return acknowledge;
	}

	public void setAcknowledge(int acknowledge) {
		this.acknowledge = acknowledge;
	}

	public int getConveyorUnit() {
		return conveyorUnit;
	}

	public void setConveyorUnit(int conveyorUnit) {
		this.conveyorUnit = conveyorUnit;
	}

	public int getConveyorPosition() {
		return conveyorPosition;
	}

	public void setConveyorPosition(int conveyorPosition) {
		this.conveyorPosition = conveyorPosition;
	}

	public int getDefaultConveyorUnit() {
		return defaultConveyorUnit;
	}

	public void setDefaultConveyorUnit(int defaultConveyorUnit) {
		this.defaultConveyorUnit = defaultConveyorUnit;
	}

	public int getDefaultConveyorPosition() {
		return defaultConveyorPosition;
	}

	public void setDefaultConveyorPosition(int defaultConveyorPosition) {
		this.defaultConveyorPosition = defaultConveyorPosition;
	}

	public int getTransportMovementTimeout() {
		return transportMovementTimeout;
	}

	public void setTransportMovementTimeout(int transportMovementTimeout) {
		this.transportMovementTimeout = transportMovementTimeout;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getAckType() {
		return ackType;
	}

	public void setAckType(int ackType) {
		this.ackType = ackType;
	}

	public boolean isSuppress8003BusyTelegram() {
		return suppress8003BusyTelegram;
	}

	public void setSuppress8003BusyTelegram(boolean suppress8003BusyTelegram) {
		this.suppress8003BusyTelegram = suppress8003BusyTelegram;
	}

	public int getPairBuildingTime() {
		return pairBuildingTime;
	}

	public void setPairBuildingTime(int pairBuildingTime) {
		this.pairBuildingTime = pairBuildingTime;
	}

	public boolean[] getControlFlags1() {
		return controlFlags1;
	}

	public void setControlFlags1(boolean[] controlFlags1) {
		this.controlFlags1 = controlFlags1;
	}

	public boolean[] getControlFlags2() {
		return controlFlags2;
	}

	public void setControlFlags2(boolean[] controlFlags2) {
		this.controlFlags2 = controlFlags2;
	}

	public int getMaxAcceleration() {
		return maxAcceleration;
	}

	public void setMaxAcceleration(int maxAcceleration) {
		this.maxAcceleration = maxAcceleration;
	}

	public int getMaxVelocity() {
		return maxVelocity;
	}

	public void setMaxVelocity(int maxVelocity) {
		this.maxVelocity = maxVelocity;
	}
}
