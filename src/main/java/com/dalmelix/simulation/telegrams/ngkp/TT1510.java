/*
 * Holds one pallet conveyor transport telegram as plain fields and converts it to and from a
 * 100-byte hex string, two hex characters per byte. toHex appends every field behind the base
 * header in layout order and pads with zero bytes, while fromHex reads each field back from fixed
 * absolute byte offsets, so a field moved in one method has to be moved in the other too. A few
 * helpers classify the order code, copy the source into the last notice point and format locations
 * as "system/unit/place". Subtype classes only change the subtype number set in the constructor.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Pallet conveyor transport telegram TT1510 (0x05E6): transport orders from MFS and their
 * acknowledges. Layout in bytes: header 0-9, requestID 10, producerID 14, source system/unit/place
 * 16, last notice point system/unit/place 22, destination system/unit/place 28 (2 each), order 34,
 * orderExtensions1/2 36/37, acknowledge 38, ackExtensions1/2 40/41, tuID (20 characters) 42,
 * tuType 62, tuFlags1/2 64/65, errorFlags1/2 66/67, length 68, width 70, height 72, weight 74,
 * zero padding up to 100. The subtype classes only differ in their subtype.
 */
public class TT1510 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	/** Transport orders from MFS. */
	public static final int ORDER_TRANSPORT = 15001;
	/**
	 * Counts as a transport order just like ORDER_TRANSPORT in isTransportOrder.
	 */
	public static final int ORDER_TRANSPORT_WITH_CHECK = 15002;
	/** Creates a pallet at the source (feeder); pallet creators handle it. */
	public static final int ORDER_FEEDER = 15015;

	/**
	 * Each location is three 2-byte numbers: system, unit and place.
	 */
	protected int sourceSystem;
	protected int sourceUnit;
	protected int sourcePlace;
	protected int lastSystem;
	protected int lastUnit;
	protected int lastPlace;
	protected int destinationSystem;
	protected int destinationUnit;
	protected int destinationPlace;
	protected int order;
	/**
	 * Each flag array stands for one byte of eight bits; the constructor creates every array with
	 * 8 entries.
	 */
	protected boolean[] orderExtensions1;
	protected boolean[] orderExtensions2;
	protected int acknowledge;
	protected boolean[] ackExtensions1;
	protected boolean[] ackExtensions2;
	/**
	 * Always written as 20 bytes on the wire; the constructor starts it as 20 blanks.
	 */
	protected String tuID;
	protected int tuType;
	protected boolean[] tuFlags1;
	protected boolean[] tuFlags2;
	protected boolean[] errorFlags1;
	protected boolean[] errorFlags2;
	protected int length;
	protected int width;
	protected int height;
	protected int weight;

	public TT1510() {
		super();
		this.telegramType = 1510; // 0x05E6
		// Subtype 1 is the default; the subtype classes overwrite it after this constructor has
		// run.
		this.subType = 1;
		this.version = 0;
		this.orderExtensions1 = new boolean[8];
		this.orderExtensions2 = new boolean[8];
		this.ackExtensions1 = new boolean[8];
		this.ackExtensions2 = new boolean[8];
		this.tuFlags1 = new boolean[8];
		this.tuFlags2 = new boolean[8];
		this.errorFlags1 = new boolean[8];
		this.errorFlags2 = new boolean[8];
		this.tuID = rightPad("", ' ', 20);
	}

	@Override
	public String fieldsToString() {
		// The last notice point is formatted inline in the same "system/unit/place" form that
		// getSourceID and getDestinationID return.
		return super.fieldsToString()
				+ " source=" + getSourceID() + ", last=" + lastSystem + "/" + lastUnit + "/" + lastPlace
				+ ", destination=" + getDestinationID()
				+ ", order=" + order + ", orderExtensions1=" + bitsToString(orderExtensions1)
				+ ", orderExtensions2=" + bitsToString(orderExtensions2)
				+ ", acknowledge=" + acknowledge + ", ackExtensions1=" + bitsToString(ackExtensions1)
				+ ", ackExtensions2=" + bitsToString(ackExtensions2)
				+ ", tuID=" + tuID + ", tuType=" + tuType
				+ ", tuFlags1=" + bitsToString(tuFlags1) + ", tuFlags2=" + bitsToString(tuFlags2)
				+ ", errorFlags1=" + bitsToString(errorFlags1) + ", errorFlags2=" + bitsToString(errorFlags2)
				+ ", length=" + length + ", width=" + width + ", height=" + height + ", weight=" + weight + ",";
	}

	@Override
	public String toHex() {
		// The base header is expected to end at byte 16, after requestID and producerID, because
		// fromHex starts reading the source at that offset.
		String hex = super.toHex();
		hex = insertIntIntoHex(hex, sourceSystem, 2);
		hex = insertIntIntoHex(hex, sourceUnit, 2);
		hex = insertIntIntoHex(hex, sourcePlace, 2);
		hex = insertIntIntoHex(hex, lastSystem, 2);
		hex = insertIntIntoHex(hex, lastUnit, 2);
		hex = insertIntIntoHex(hex, lastPlace, 2);
		hex = insertIntIntoHex(hex, destinationSystem, 2);
		hex = insertIntIntoHex(hex, destinationUnit, 2);
		hex = insertIntIntoHex(hex, destinationPlace, 2);
		hex = insertIntIntoHex(hex, order, 2);
		hex = insertBitsIntoHex(hex, orderExtensions1, 1);
		hex = insertBitsIntoHex(hex, orderExtensions2, 1);
		hex = insertIntIntoHex(hex, acknowledge, 2);
		hex = insertBitsIntoHex(hex, ackExtensions1, 1);
		hex = insertBitsIntoHex(hex, ackExtensions2, 1);
		// The id takes 20 bytes, from byte 42 up to the tuType at byte 62.
		hex = insertStringIntoHex(hex, tuID, 20);
		hex = insertIntIntoHex(hex, tuType, 2);
		hex = insertBitsIntoHex(hex, tuFlags1, 1);
		hex = insertBitsIntoHex(hex, tuFlags2, 1);
		hex = insertBitsIntoHex(hex, errorFlags1, 1);
		hex = insertBitsIntoHex(hex, errorFlags2, 1);
		// The four dimensions end at byte 76; everything after that is padding.
		hex = insertIntIntoHex(hex, length, 2);
		hex = insertIntIntoHex(hex, width, 2);
		hex = insertIntIntoHex(hex, height, 2);
		hex = insertIntIntoHex(hex, weight, 2);
		// 200 hex characters are 100 bytes, so the 76 bytes of fields are followed by 24 zero
		// bytes.
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		// All offsets here are absolute byte positions in the whole telegram, matching the append
		// order in toHex: for example, 16 header bytes plus nine 2-byte location numbers put order
		// at byte 34.
		sourceSystem = extractIntFromHex(hex, 16, 2);
		sourceUnit = extractIntFromHex(hex, 18, 2);
		sourcePlace = extractIntFromHex(hex, 20, 2);
		lastSystem = extractIntFromHex(hex, 22, 2);
		lastUnit = extractIntFromHex(hex, 24, 2);
		lastPlace = extractIntFromHex(hex, 26, 2);
		destinationSystem = extractIntFromHex(hex, 28, 2);
		destinationUnit = extractIntFromHex(hex, 30, 2);
		destinationPlace = extractIntFromHex(hex, 32, 2);
		order = extractIntFromHex(hex, 34, 2);
		// The old arrays are not passed in, so an array taken earlier from a getter keeps its
		// previous bits after a new fromHex.
		orderExtensions1 = extractBitsFromHex(hex, new boolean[8], 36, 1);
		orderExtensions2 = extractBitsFromHex(hex, new boolean[8], 37, 1);
		acknowledge = extractIntFromHex(hex, 38, 2);
		ackExtensions1 = extractBitsFromHex(hex, new boolean[8], 40, 1);
		ackExtensions2 = extractBitsFromHex(hex, new boolean[8], 41, 1);
		// Unlike the other string fields in this package, the id is not trimmed, so its blank
		// padding stays in tuID.
		tuID = extractStringFromHex(hex, 42, 20);
		tuType = extractIntFromHex(hex, 62, 2);
		tuFlags1 = extractBitsFromHex(hex, new boolean[8], 64, 1);
		tuFlags2 = extractBitsFromHex(hex, new boolean[8], 65, 1);
		errorFlags1 = extractBitsFromHex(hex, new boolean[8], 66, 1);
		errorFlags2 = extractBitsFromHex(hex, new boolean[8], 67, 1);
		length = extractIntFromHex(hex, 68, 2);
		width = extractIntFromHex(hex, 70, 2);
		height = extractIntFromHex(hex, 72, 2);
		weight = extractIntFromHex(hex, 74, 2);
	}

	public boolean isTransportOrder() {
		// Both transport codes count; a feeder order (15015) is not a transport order here and is
		// checked by isFeederOrder.
		return order == ORDER_TRANSPORT || order == ORDER_TRANSPORT_WITH_CHECK;
	}

	public boolean isFeederOrder() {
		return order == ORDER_FEEDER;
	}

	/** The last notice point becomes the source. */
	public void copySourceToLastNotice() {
		// Copies all three parts of the location, so the last notice point equals the source
		// afterwards, e.g. source 1/2/3 gives last 1/2/3.
		lastSystem = sourceSystem;
		lastUnit = sourceUnit;
		lastPlace = sourcePlace;
	}

	/** @return "system/unit/place" of the source */
	public String getSourceID() {
		// For source system 1, unit 2 and place 3 this returns "1/2/3".
		return sourceSystem + "/" + sourceUnit + "/" + sourcePlace;
	}

	/** @return "system/unit/place" of the destination */
	public String getDestinationID() {
		return destinationSystem + "/" + destinationUnit + "/" + destinationPlace;
	}

	public boolean getOrderExtensionBit(int extension, int bit) {
		// Extension 1 selects the first array and any other number the second, so 0 or 3 also read
		// orderExtensions2; bit has to be 0 to 7 or the array access throws.
		return (extension == 1 ? orderExtensions1 : orderExtensions2)[bit];
	}

	/**
	 * Same choice of array as getOrderExtensionBit: only 1 selects orderExtensions1.
	 */
	public void setOrderExtensionBit(int extension, int bit, boolean value) {
		(extension == 1 ? orderExtensions1 : orderExtensions2)[bit] = value;
	}

	/**
	 * Only 1 selects ackExtensions1; every other extension number writes into ackExtensions2.
	 */
	public void setAckExtensionBit(int extension, int bit, boolean value) {
		(extension == 1 ? ackExtensions1 : ackExtensions2)[bit] = value;
	}

	public int getSourceSystem() {
		return sourceSystem;
	}

	public void setSourceSystem(int sourceSystem) {
		this.sourceSystem = sourceSystem;
	}

	public int getSourceUnit() {
		return sourceUnit;
	}

	public void setSourceUnit(int sourceUnit) {
		this.sourceUnit = sourceUnit;
	}

	public int getSourcePlace() {
		return sourcePlace;
	}

	public void setSourcePlace(int sourcePlace) {
		this.sourcePlace = sourcePlace;
	}

	public int getLastSystem() {
		return lastSystem;
	}

	public void setLastSystem(int lastSystem) {
		this.lastSystem = lastSystem;
	}

	public int getLastUnit() {
		return lastUnit;
	}

	public void setLastUnit(int lastUnit) {
		this.lastUnit = lastUnit;
	}

	public int getLastPlace() {
		return lastPlace;
	}

	public void setLastPlace(int lastPlace) {
		this.lastPlace = lastPlace;
	}

	public int getDestinationSystem() {
		return destinationSystem;
	}

	public void setDestinationSystem(int destinationSystem) {
		this.destinationSystem = destinationSystem;
	}

	public int getDestinationUnit() {
		return destinationUnit;
	}

	public void setDestinationUnit(int destinationUnit) {
		this.destinationUnit = destinationUnit;
	}

	public int getDestinationPlace() {
		return destinationPlace;
	}

	public void setDestinationPlace(int destinationPlace) {
		this.destinationPlace = destinationPlace;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * The array getters and setters pass the arrays themselves, so a change made through a
	 * returned array shows up in the next toHex.
	 */
	public boolean[] getOrderExtensions1() {
		return orderExtensions1;
	}

	public void setOrderExtensions1(boolean[] orderExtensions1) {
		this.orderExtensions1 = orderExtensions1;
	}

	public boolean[] getOrderExtensions2() {
		return orderExtensions2;
	}

	public void setOrderExtensions2(boolean[] orderExtensions2) {
		this.orderExtensions2 = orderExtensions2;
	}

	public int getAcknowledge() {
		return acknowledge;
	}

	public void setAcknowledge(int acknowledge) {
		this.acknowledge = acknowledge;
	}

	public boolean[] getAckExtensions1() {
		return ackExtensions1;
	}

	public void setAckExtensions1(boolean[] ackExtensions1) {
		this.ackExtensions1 = ackExtensions1;
	}

	public boolean[] getAckExtensions2() {
		return ackExtensions2;
	}

	public void setAckExtensions2(boolean[] ackExtensions2) {
		this.ackExtensions2 = ackExtensions2;
	}

	public String getTuID() {
		return tuID;
	}

	public void setTuID(String tuID) {
		this.tuID = tuID;
	}

	public int getTuType() {
		return tuType;
	}

	public void setTuType(int tuType) {
		this.tuType = tuType;
	}

	public boolean[] getTuFlags1() {
		return tuFlags1;
	}

	public void setTuFlags1(boolean[] tuFlags1) {
		this.tuFlags1 = tuFlags1;
	}

	public boolean[] getTuFlags2() {
		return tuFlags2;
	}

	public void setTuFlags2(boolean[] tuFlags2) {
		this.tuFlags2 = tuFlags2;
	}

	public boolean[] getErrorFlags1() {
		return errorFlags1;
	}

	public void setErrorFlags1(boolean[] errorFlags1) {
		this.errorFlags1 = errorFlags1;
	}

	public boolean[] getErrorFlags2() {
		return errorFlags2;
	}

	public void setErrorFlags2(boolean[] errorFlags2) {
		this.errorFlags2 = errorFlags2;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
