/*
 * Maps a telegram of type 1214, version 1, to and from a 100-byte hex form. The superclass writes
 * the header part before areaNumber. toHex then appends the fields in layout order, and fromHex
 * reads each one at a fixed absolute byte offset. The two methods must therefore agree, field by
 * field, on order, width and offset. getItemIdentifier1 and getItemIdentifier2 also expose the
 * item numbers as text.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Case conveyor telegram TT1214 (0x04BE) in version 1: transport orders (12451/12452), data
 * settings (12301), sequence orders (12401) and their acknowledges. Layout in bytes: header 0-9,
 * requestID 10, producerID 14, areaNumber 16, source 18, destination 20, lastNotice 22, order 24,
 * orderExtensions1/2 26/27, acknowledge 28, ackExtensions1/2 30/31, sequenceNumber 32,
 * expectedSequenceNumber 34, inputLane1 36, destinationNumber1 38, itemNumber1 40 (4),
 * inputLane2 44, destinationNumber2 46, itemNumber2 48 (4), tuId (20 characters) 52, zero padding
 * up to 100. The item identifiers are the item numbers as text.
 */
public class TT1214Version1 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected int areaNumber;
	protected int source;
	protected int destination;
	protected int lastNotice;
	protected int order;
	/**
	 * Bit fields of one byte each, at bytes 26, 27, 30 and 31. Each array stands for the eight
	 * bits of its byte.
	 */
	protected boolean[] orderExtensions1 = new boolean[8];
	protected boolean[] orderExtensions2 = new boolean[8];
	protected int acknowledge;
	protected boolean[] ackExtensions1 = new boolean[8];
	protected boolean[] ackExtensions2 = new boolean[8];
	protected int sequenceNumber;
	protected int expectedSequenceNumber;
	protected int inputLane1;
	protected int destinationNumber1;
	protected int itemNumber1;
	protected int inputLane2;
	protected int destinationNumber2;
	protected int itemNumber2;
	/**
	 * Twenty spaces, matching the 20-character tuId field at byte 52, so an untouched telegram
	 * carries a blank id rather than null.
	 */
	protected String tuId = rightPad("", ' ', 20);

	public TT1214Version1() {
		super();
		// 1214 is decimal for 0x04BE.
		this.telegramType = 1214; // 0x04BE
		this.subType = 0;
		this.version = 1;
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString() + " areaNumber=" + areaNumber + ", source=" + source
				+ ", destination=" + destination + ", lastNotice=" + lastNotice + ", order=" + order
				+ ", orderExtensions1=" + bitsToString(orderExtensions1) + ", orderExtensions2=" + bitsToString(orderExtensions2)
				+ ", acknowledge=" + acknowledge
				+ ", ackExtensions1=" + bitsToString(ackExtensions1) + ", ackExtensions2=" + bitsToString(ackExtensions2)
				+ ", sequenceNumber=" + sequenceNumber + ", expectedSequenceNumber=" + expectedSequenceNumber
				+ ", inputLane1=" + inputLane1 + ", destinationNumber1=" + destinationNumber1 + ", itemNumber1=" + itemNumber1
				+ ", inputLane2=" + inputLane2 + ", destinationNumber2=" + destinationNumber2 + ", itemNumber2=" + itemNumber2
				+ ", tuId=" + tuId + ",";
	}

	@Override
	public String toHex() {
		// The superclass part must end at byte 16 so that the first append lands at areaNumber's
		// offset. fromHex mirrors this by reading areaNumber at 16.
		String hex = super.toHex();
		hex = insertIntIntoHex(hex, areaNumber, 2);
		hex = insertIntIntoHex(hex, source, 2);
		hex = insertIntIntoHex(hex, destination, 2);
		hex = insertIntIntoHex(hex, lastNotice, 2);
		hex = insertIntIntoHex(hex, order, 2);
		hex = insertBitsIntoHex(hex, orderExtensions1, 1);
		hex = insertBitsIntoHex(hex, orderExtensions2, 1);
		hex = insertIntIntoHex(hex, acknowledge, 2);
		hex = insertBitsIntoHex(hex, ackExtensions1, 1);
		hex = insertBitsIntoHex(hex, ackExtensions2, 1);
		hex = insertIntIntoHex(hex, sequenceNumber, 2);
		hex = insertIntIntoHex(hex, expectedSequenceNumber, 2);
		hex = insertIntIntoHex(hex, inputLane1, 2);
		hex = insertIntIntoHex(hex, destinationNumber1, 2);
		// Item numbers take 4 bytes each, so the second lane group starts at byte 44 rather than
		// 42.
		hex = insertIntIntoHex(hex, itemNumber1, 4);
		hex = insertIntIntoHex(hex, inputLane2, 2);
		hex = insertIntIntoHex(hex, destinationNumber2, 2);
		hex = insertIntIntoHex(hex, itemNumber2, 4);
		// tuId fills bytes 52 to 71. rightPad then adds '0' hex characters up to 200, i.e. 28 zero
		// bytes, to reach 100 bytes.
		hex = insertStringIntoHex(hex, tuId, 20);
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		// super.fromHex decodes the header fields. The reads below use absolute byte offsets in
		// the whole telegram, not offsets relative to the end of the header.
		super.fromHex(hex);
		areaNumber = extractIntFromHex(hex, 16, 2);
		source = extractIntFromHex(hex, 18, 2);
		destination = extractIntFromHex(hex, 20, 2);
		lastNotice = extractIntFromHex(hex, 22, 2);
		order = extractIntFromHex(hex, 24, 2);
		// Each bit field gets a fresh 8-element array, so arrays handed out earlier by the getters
		// no longer reflect the telegram.
		orderExtensions1 = extractBitsFromHex(hex, new boolean[8], 26, 1);
		orderExtensions2 = extractBitsFromHex(hex, new boolean[8], 27, 1);
		acknowledge = extractIntFromHex(hex, 28, 2);
		ackExtensions1 = extractBitsFromHex(hex, new boolean[8], 30, 1);
		ackExtensions2 = extractBitsFromHex(hex, new boolean[8], 31, 1);
		sequenceNumber = extractIntFromHex(hex, 32, 2);
		expectedSequenceNumber = extractIntFromHex(hex, 34, 2);
		inputLane1 = extractIntFromHex(hex, 36, 2);
		destinationNumber1 = extractIntFromHex(hex, 38, 2);
		itemNumber1 = extractIntFromHex(hex, 40, 4);
		inputLane2 = extractIntFromHex(hex, 44, 2);
		destinationNumber2 = extractIntFromHex(hex, 46, 2);
		itemNumber2 = extractIntFromHex(hex, 48, 4);
		// Read without trimming, so all 20 characters come back as written, including any padding.
		// Keep that in mind when comparing tuId for equality.
		tuId = extractStringFromHex(hex, 52, 20);
	}

	/** @return item number 1 as text */
	public String getItemIdentifier1() {
		// Decimal text of the 4-byte item number, e.g. 4711 gives "4711". No leading zeros or
		// padding are added.
		return Integer.toString(itemNumber1);
	}

	/** @return item number 2 as text */
	public String getItemIdentifier2() {
		return Integer.toString(itemNumber2);
	}

	public int getAreaNumber() {
		return areaNumber;
	}

	public void setAreaNumber(int areaNumber) {
		this.areaNumber = areaNumber;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getDestination() {
		return destination;
	}

	public void setDestination(int destination) {
		this.destination = destination;
	}

	public int getLastNotice() {
		return lastNotice;
	}

	public void setLastNotice(int lastNotice) {
		this.lastNotice = lastNotice;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Returns the live array, so setting a flag in it changes byte 26 on the next toHex.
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

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public int getExpectedSequenceNumber() {
		return expectedSequenceNumber;
	}

	public void setExpectedSequenceNumber(int expectedSequenceNumber) {
		this.expectedSequenceNumber = expectedSequenceNumber;
	}

	public int getInputLane1() {
		return inputLane1;
	}

	public void setInputLane1(int inputLane1) {
		this.inputLane1 = inputLane1;
	}

	public int getDestinationNumber1() {
		return destinationNumber1;
	}

	public void setDestinationNumber1(int destinationNumber1) {
		this.destinationNumber1 = destinationNumber1;
	}

	public int getItemNumber1() {
		return itemNumber1;
	}

	public void setItemNumber1(int itemNumber1) {
		this.itemNumber1 = itemNumber1;
	}

	public int getInputLane2() {
		return inputLane2;
	}

	public void setInputLane2(int inputLane2) {
		this.inputLane2 = inputLane2;
	}

	public int getDestinationNumber2() {
		return destinationNumber2;
	}

	public void setDestinationNumber2(int destinationNumber2) {
		this.destinationNumber2 = destinationNumber2;
	}

	public int getItemNumber2() {
		return itemNumber2;
	}

	public void setItemNumber2(int itemNumber2) {
		this.itemNumber2 = itemNumber2;
	}

	public String getTuId() {
		return tuId;
	}

	/**
	 * Stored as given. toHex writes it into the 20-character field at byte 52.
	 */
	public void setTuId(String tuId) {
		this.tuId = tuId;
	}
}
