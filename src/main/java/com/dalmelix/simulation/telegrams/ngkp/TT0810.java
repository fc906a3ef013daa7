/*
 * Maps one pallet transport order or acknowledge between its fields and hex text, two characters
 * per byte. toHex appends the fields after the header in layout order and pads the result. fromHex
 * reads each field back at its fixed byte offset, so the two lists must stay in step when a field
 * is added or moved. The destination helpers treat the five unit/position slot pairs as a queue:
 * slot 0 is the next destination and a slot with unit 0 counts as empty. Subtype 1 adds
 * additionalBarcode after the padded base.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.util.Arrays;

/**
 * Pallet transport telegram TT0810 (0x032A), one transport order or acknowledge. Layout in bytes:
 * header 0-9, requestID 10, transportNumber 14, transportRepetitionId 18, currentUnit 20,
 * currentPosition 22, five destinations (unit 2, position 2) 24-43, order 44, orderExtensions1/2
 * 46/47, acknowledge 48, ackExtensions1/2 50/51, program1-3 52-57, tuFlags1/2 58/59,
 * tuErrorFlags1/2 60/61, tuID (20 characters) 62, tuType 82, tuLength 84, tuWidth 86, tuHeight 88,
 * tuWeight 90, movementOptions1/2 92/93, zero padding up to 100. Subtype 1 appends the 100
 * character additionalBarcode (bytes 100-199).
 */
public class TT0810 extends TT081x {

	private static final long serialVersionUID = 1L;

	protected int transportNumber;
	protected int transportRepetitionId;
	protected int currentUnit;
	protected int currentPosition;
	/**
	 * Slot i of destinationUnit pairs with slot i of destinationPosition; hasDestination treats a
	 * unit of 0 as an empty slot.
	 */
	protected int[] destinationUnit;
	protected int[] destinationPosition;
	protected int order;
	/**
	 * Each boolean array holds the bits of one byte on the wire, written by insertBitsIntoHex and
	 * read by extractBits.
	 */
	protected boolean[] orderExtensions1;
	protected boolean[] orderExtensions2;
	protected int acknowledge;
	protected boolean[] ackExtensions1;
	protected boolean[] ackExtensions2;
	protected int program1;
	protected int program2;
	protected int program3;
	protected boolean[] tuFlags1;
	protected boolean[] tuFlags2;
	protected boolean[] tuErrorFlags1;
	protected boolean[] tuErrorFlags2;
	/**
	 * Always sent as exactly 20 characters, because toHex cuts or blank-pads it through fixed.
	 */
	protected String tuID;
	protected int tuType;
	protected int tuLength;
	protected int tuWidth;
	protected int tuHeight;
	protected int tuWeight;
	protected int movementOptions1;
	protected int movementOptions2;
	/**
	 * Sent and read only when subType is 1, as 100 characters behind the padded base telegram.
	 */
	protected String additionalBarcode;

	public TT0810() {
		super();
		this.telegramType = 810; // 0x032A
		this.requestID = 0;
		// The arrays are allocated here so toHex can run on a fresh telegram before any setter is
		// called; numbers start at 0, flags at false and the strings as blanks.
		this.destinationUnit = new int[DESTINATIONS];
		this.destinationPosition = new int[DESTINATIONS];
		this.orderExtensions1 = new boolean[8];
		this.orderExtensions2 = new boolean[8];
		this.ackExtensions1 = new boolean[8];
		this.ackExtensions2 = new boolean[8];
		this.tuFlags1 = new boolean[8];
		this.tuFlags2 = new boolean[8];
		this.tuErrorFlags1 = new boolean[8];
		this.tuErrorFlags2 = new boolean[8];
		this.tuID = rightPad("", ' ', 20);
		this.additionalBarcode = rightPad("", ' ', 100);
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString()
				+ " transportNumber=" + transportNumber
				+ ", transportRepetitionId=" + transportRepetitionId
				+ ", current=" + currentUnit + "/" + currentPosition
				+ ", destinationUnit=" + Arrays.toString(destinationUnit)
				+ ", destinationPosition=" + Arrays.toString(destinationPosition)
				+ ", order=" + order
				+ ", orderExtensions1=" + bitsToString(orderExtensions1)
				+ ", orderExtensions2=" + bitsToString(orderExtensions2)
				+ ", acknowledge=" + acknowledge
				+ ", ackExtensions1=" + bitsToString(ackExtensions1)
				+ ", ackExtensions2=" + bitsToString(ackExtensions2)
				+ ", program1=" + program1 + ", program2=" + program2 + ", program3=" + program3
				+ ", tuFlags1=" + bitsToString(tuFlags1) + ", tuFlags2=" + bitsToString(tuFlags2)
				+ ", tuErrorFlags1=" + bitsToString(tuErrorFlags1) + ", tuErrorFlags2=" + bitsToString(tuErrorFlags2)
				+ ", tuID=" + tuID + ", tuType=" + tuType
				+ ", tuLength=" + tuLength + ", tuWidth=" + tuWidth + ", tuHeight=" + tuHeight + ", tuWeight=" + tuWeight
				+ ", movementOptions1=" + movementOptions1 + ", movementOptions2=" + movementOptions2
				+ (subType == 1 ? ", additionalBarcode=" + additionalBarcode : "");
	}

	@Override
	public String toHex() {
		// Each insert call appends to the end of the string, so the call order is the byte layout:
		// requestID lands at byte 10, transportNumber at 14, and so on up to movementOptions2 at
		// byte 93.
		String hex = headerToHex();
		hex = insertIntIntoHex(hex, requestID, 4);
		hex = insertIntIntoHex(hex, transportNumber, 4);
		hex = insertIntIntoHex(hex, transportRepetitionId, 2);
		hex = insertIntIntoHex(hex, currentUnit, 2);
		hex = insertIntIntoHex(hex, currentPosition, 2);
		// Units and positions alternate per slot: slot i has its unit at byte 24 + 4i and its
		// position at 26 + 4i, so slot 4 ends at byte 44, where order begins.
		for (int i = 0; i < DESTINATIONS; i++) {
			hex = insertIntIntoHex(hex, destinationUnit[i], 2);
			hex = insertIntIntoHex(hex, destinationPosition[i], 2);
		}
		hex = insertIntIntoHex(hex, order, 2);
		hex = insertBitsIntoHex(hex, orderExtensions1, 1);
		hex = insertBitsIntoHex(hex, orderExtensions2, 1);
		hex = insertIntIntoHex(hex, acknowledge, 2);
		hex = insertBitsIntoHex(hex, ackExtensions1, 1);
		hex = insertBitsIntoHex(hex, ackExtensions2, 1);
		hex = insertIntIntoHex(hex, program1, 2);
		hex = insertIntIntoHex(hex, program2, 2);
		hex = insertIntIntoHex(hex, program3, 2);
		hex = insertBitsIntoHex(hex, tuFlags1, 1);
		hex = insertBitsIntoHex(hex, tuFlags2, 1);
		hex = insertBitsIntoHex(hex, tuErrorFlags1, 1);
		hex = insertBitsIntoHex(hex, tuErrorFlags2, 1);
		// fixed keeps this field at 20 characters, so a longer or shorter tuID cannot shift tuType
		// off byte 82.
		hex = insertStringIntoHex(hex, fixed(tuID, 20));
		hex = insertIntIntoHex(hex, tuType, 2);
		hex = insertIntIntoHex(hex, tuLength, 2);
		hex = insertIntIntoHex(hex, tuWidth, 2);
		hex = insertIntIntoHex(hex, tuHeight, 2);
		hex = insertIntIntoHex(hex, tuWeight, 2);
		hex = insertIntIntoHex(hex, movementOptions1, 1);
		hex = insertIntIntoHex(hex, movementOptions2, 1);
		// Padding comes before the barcode, so the barcode starts right after the padded base, at
		// byte 100 where fromHex reads it; a subtype 0 telegram ends here.
		hex = rightPad(hex, '0', 2 * TELEGRAM_LENGTH);
		if (subType == 1) {
			hex = insertStringIntoHex(hex, fixed(additionalBarcode, 100));
		}
		return hex;
	}

	@Override
	public void fromHex(String hex) {
		// Offsets are in bytes and must match the append order in toHex; the header is read first,
		// and the barcode check below reads subType.
		headerFromHex(hex);
		requestID = extractIntFromHex(hex, 10, 4);
		transportNumber = extractIntFromHex(hex, 14, 4);
		transportRepetitionId = extractIntFromHex(hex, 18, 2);
		currentUnit = extractIntFromHex(hex, 20, 2);
		currentPosition = extractIntFromHex(hex, 22, 2);
		// Fresh arrays replace the old ones, so arrays handed out earlier by getDestinationUnit or
		// getDestinationPosition keep their previous values.
		destinationUnit = new int[DESTINATIONS];
		destinationPosition = new int[DESTINATIONS];
		for (int i = 0; i < DESTINATIONS; i++) {
			destinationUnit[i] = extractIntFromHex(hex, 24 + 4 * i, 2);
			destinationPosition[i] = extractIntFromHex(hex, 26 + 4 * i, 2);
		}
		order = extractIntFromHex(hex, 44, 2);
		orderExtensions1 = extractBits(hex, 46);
		orderExtensions2 = extractBits(hex, 47);
		acknowledge = extractIntFromHex(hex, 48, 2);
		ackExtensions1 = extractBits(hex, 50);
		ackExtensions2 = extractBits(hex, 51);
		program1 = extractIntFromHex(hex, 52, 2);
		program2 = extractIntFromHex(hex, 54, 2);
		program3 = extractIntFromHex(hex, 56, 2);
		tuFlags1 = extractBits(hex, 58);
		tuFlags2 = extractBits(hex, 59);
		tuErrorFlags1 = extractBits(hex, 60);
		tuErrorFlags2 = extractBits(hex, 61);
		tuID = extractStringFromHex(hex, 62, 20);
		tuType = extractIntFromHex(hex, 82, 2);
		tuLength = extractIntFromHex(hex, 84, 2);
		tuWidth = extractIntFromHex(hex, 86, 2);
		tuHeight = extractIntFromHex(hex, 88, 2);
		tuWeight = extractIntFromHex(hex, 90, 2);
		movementOptions1 = extractIntFromHex(hex, 92, 1);
		movementOptions2 = extractIntFromHex(hex, 93, 1);
		// 400 hex characters are 200 bytes; a subtype 1 input shorter than that leaves the
		// previous additionalBarcode in place.
		if (subType == 1 && hex.length() >= 400) {
			additionalBarcode = extractStringFromHex(hex, 100, 100);
		}
	}

	/** @return the text cut or blank-padded to the given length */
	protected static String fixed(String text, int length) {
		// A null text becomes blanks; for example "AB" with length 4 gives "AB  ", and "ABCDEF"
		// with length 4 gives "ABCD".
		String s = text == null ? "" : text;
		return s.length() > length ? s.substring(0, length) : rightPad(s, ' ', length);
	}

	// ------------------------------ order kinds

	public boolean isTransportNew() {
		return order == ORDER_TRANSPORT_NEW;
	}

	public boolean isTransportAppend() {
		return order == ORDER_TRANSPORT_APPEND;
	}

	public boolean isTransportOverwrite() {
		return order == ORDER_TRANSPORT_OVERWRITE;
	}

	public boolean isTransportDelete() {
		return order == ORDER_TRANSPORT_DELETE;
	}

	public boolean isTransportRequest() {
		return order == ORDER_TRANSPORT_REQUEST;
	}

	public boolean isFeederOrder() {
		return order == ORDER_FEEDER;
	}

	public boolean isTransportNtopReject() {
		return order == ORDER_NTOP_REJECT;
	}

	public boolean isTransportNtopNokNotReachable() {
		// The reject reason travels in the acknowledge field, so each of these checks is true only
		// when order is the NTOP reject order and acknowledge holds that reason code.
		return isTransportNtopReject() && acknowledge == NTOP_REASON_NOK_NOT_REACHABLE;
	}

	public boolean isTransportNtopInvalidCurrentPosition() {
		return isTransportNtopReject() && acknowledge == NTOP_REASON_INVALID_CURRENT_POSITION;
	}

	public boolean isTransportNtopDestNotReachable() {
		return isTransportNtopReject() && acknowledge == NTOP_REASON_DEST_NOT_REACHABLE;
	}

	public boolean isTransportNtopUnknownTuId() {
		return isTransportNtopReject() && acknowledge == NTOP_REASON_UNKNOWN_TU_ID;
	}

	public boolean isTransportNtopDuplicateTuId() {
		return isTransportNtopReject() && acknowledge == NTOP_REASON_DUPLICATE_TU_ID;
	}

	// ------------------------------ positions and destinations

	/** @return "system/currentUnit/currentPosition" */
	public String getSourceID(int system) {
		// The system comes from the caller, because the telegram fields hold only unit and
		// position.
		return toID(system, currentUnit, currentPosition);
	}

	public boolean hasDestination(int index) {
		// An out-of-range index gives false instead of an exception, and a slot counts only when
		// its unit is non-zero; the position is not checked.
		return index >= 0 && index < DESTINATIONS && destinationUnit[index] != 0;
	}

	/** @return "system/unit/position" of the destination slot */
	public String getDestination(int system, int index) {
		// Unlike hasDestination, this does no bounds check, so an index outside the slot range
		// throws ArrayIndexOutOfBoundsException.
		return toID(system, destinationUnit[index], destinationPosition[index]);
	}

	public boolean hasCurrentDestination() {
		return hasDestination(0);
	}

	/** @return "system/unit/position" of the next destination */
	public String getCurrentDestination(int system) {
		return getDestination(system, 0);
	}

	/** @return true if the next destination is the given unit and position */
	public boolean containsDestination(int unit, int position) {
		// Only slot 0 is compared, so a match in a later slot returns false.
		return hasCurrentDestination() && destinationUnit[0] == unit && destinationPosition[0] == position;
	}

	public int getRemainingDestinations() {
		return countDestinations(destinationUnit);
	}

	/** Sets one destination slot; the system is the receiver and not part of the slot. */
	public void setDestination(int index, int system, int unit, int position) {
		destinationUnit[index] = unit;
		destinationPosition[index] = position;
	}

	public void removeNextDestination() {
		removeFirst(destinationUnit, destinationPosition);
	}

	public void resetDestinations() {
		Arrays.fill(destinationUnit, 0);
		Arrays.fill(destinationPosition, 0);
	}

	/** Puts the destination in front; the last slot falls off. */
	public void insertDestination(int unit, int position) {
		// Walking from the last slot down copies each slot before it is overwritten; for example
		// [A,B,C,D,E] with X inserted becomes [X,A,B,C,D], and E is lost.
		for (int i = DESTINATIONS - 1; i > 0; i--) {
			destinationUnit[i] = destinationUnit[i - 1];
			destinationPosition[i] = destinationPosition[i - 1];
		}
		destinationUnit[0] = unit;
		destinationPosition[0] = position;
	}

	public void appendDestinations(int[] units, int[] positions) {
		append(destinationUnit, destinationPosition, units, positions);
	}

	public void overwriteDestinations(int[] units, int[] positions) {
		// Clearing first means no old destination is kept beside the appended ones.
		resetDestinations();
		appendDestinations(units, positions);
	}

	// ------------------------------ extension bits (extension 1 or 2)

	public boolean getOrderExtensionBit(int extension, int bit) {
		// Any extension value other than 1 selects the second byte; a bit index outside the array
		// throws ArrayIndexOutOfBoundsException.
		return (extension == 1 ? orderExtensions1 : orderExtensions2)[bit];
	}

	public void setOrderExtensionBit(int extension, int bit, boolean value) {
		(extension == 1 ? orderExtensions1 : orderExtensions2)[bit] = value;
	}

	public void setAckExtensionBit(int extension, int bit, boolean value) {
		(extension == 1 ? ackExtensions1 : ackExtensions2)[bit] = value;
	}

	// ------------------------------ getters and setters

	public int getTransportNumber() {
		return transportNumber;
	}

	public void setTransportNumber(int transportNumber) {
		this.transportNumber = transportNumber;
	}

	public int getTransportRepetitionId() {
		return transportRepetitionId;
	}

	public void setTransportRepetitionId(int transportRepetitionId) {
		this.transportRepetitionId = transportRepetitionId;
	}

	public int getCurrentUnit() {
		return currentUnit;
	}

	public void setCurrentUnit(int currentUnit) {
		this.currentUnit = currentUnit;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int[] getDestinationUnit() {
		// Returns the live array, so writing into it changes what toHex sends.
		return destinationUnit;
	}

	/** Copies up to 5 slots; the others are cleared. */
	public void setDestinationUnit(int[] destinationUnit) {
		// Arrays.copyOf stores a separate copy, so later changes to the caller's array do not
		// reach the telegram, and a null argument throws NullPointerException; destinationPosition
		// is not touched, so the caller must keep both arrays in step.
		this.destinationUnit = Arrays.copyOf(destinationUnit, DESTINATIONS);
	}

	public int[] getDestinationPosition() {
		return destinationPosition;
	}

	/** Copies up to 5 slots; the others are cleared. */
	public void setDestinationPosition(int[] destinationPosition) {
		this.destinationPosition = Arrays.copyOf(destinationPosition, DESTINATIONS);
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean[] getOrderExtensions1() {
		return orderExtensions1;
	}

	public void setOrderExtensions1(boolean[] orderExtensions1) {
		// The array is stored as given, not copied, so the caller and the telegram share it.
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

	public int getProgram1() {
		return program1;
	}

	public void setProgram1(int program1) {
		this.program1 = program1;
	}

	public int getProgram2() {
		return program2;
	}

	public void setProgram2(int program2) {
		this.program2 = program2;
	}

	public int getProgram3() {
		return program3;
	}

	public void setProgram3(int program3) {
		this.program3 = program3;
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

	public boolean[] getTuErrorFlags1() {
		return tuErrorFlags1;
	}

	public void setTuErrorFlags1(boolean[] tuErrorFlags1) {
		this.tuErrorFlags1 = tuErrorFlags1;
	}

	public boolean[] getTuErrorFlags2() {
		return tuErrorFlags2;
	}

	public void setTuErrorFlags2(boolean[] tuErrorFlags2) {
		this.tuErrorFlags2 = tuErrorFlags2;
	}

	public String getTuID() {
		return tuID;
	}

	public void setTuID(String tuID) {
		// A value of any length is accepted here; toHex cuts or pads it to 20 characters, and
		// sends a null value as blanks.
		this.tuID = tuID;
	}

	public int getTuType() {
		return tuType;
	}

	public void setTuType(int tuType) {
		this.tuType = tuType;
	}

	public int getTuLength() {
		return tuLength;
	}

	public void setTuLength(int tuLength) {
		this.tuLength = tuLength;
	}

	public int getTuWidth() {
		return tuWidth;
	}

	public void setTuWidth(int tuWidth) {
		this.tuWidth = tuWidth;
	}

	public int getTuHeight() {
		return tuHeight;
	}

	public void setTuHeight(int tuHeight) {
		this.tuHeight = tuHeight;
	}

	public int getTuWeight() {
		return tuWeight;
	}

	public void setTuWeight(int tuWeight) {
		this.tuWeight = tuWeight;
	}

	public int getMovementOptions1() {
		return movementOptions1;
	}

	public void setMovementOptions1(int movementOptions1) {
		this.movementOptions1 = movementOptions1;
	}

	public int getMovementOptions2() {
		return movementOptions2;
	}

	public void setMovementOptions2(int movementOptions2) {
		this.movementOptions2 = movementOptions2;
	}

	public String getAdditionalBarcode() {
		return additionalBarcode;
	}

	public void setAdditionalBarcode(String additionalBarcode) {
		// Used on the wire only for subtype 1, where fixed fits it to 100 characters.
		this.additionalBarcode = additionalBarcode;
	}
}
