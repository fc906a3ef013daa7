/*
 * Holds one order block of telegram 11 and converts it to and from hex at a byte offset the caller
 * gives. toHex returns only the block's 37 bytes. fromHex reads them from an offset and returns
 * the offset behind them, which lets TT11 chain its blocks. Wire fields are written and read in
 * one fixed order, and the two methods must keep that order in step. The orderStatus1 constants
 * back the is...Order checks. The four completion flags are run-time state kept out of both the
 * wire format and XML binding.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

/**
 * One order block of the old-style SRM telegram TT11 (37 bytes): requestId(2) orderStatus1(1)
 * orderStatus2(1) typeInfo(1) associatedFork(1) tuBarcode(10), then source, destination and last
 * position with device(1) aisle(1) x(2) y(1) side(1) depth(1) each. A block with requestId 0 is
 * unused.
 * <p>
 * orderStatus1: 0 empty, 2 transport, 4 follow-up, 5 positioning, 24 data order deleted.
 * orderStatus2: acknowledge (1 done, 21 transport info, 42 plausibility, 200 in progress, ...).
 * typeInfo bit 6: stack, bit 7: empty. The movement/transfer flags are run-time state, not on the
 * wire.
 */
public class TT11Block implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Sum of the field widths: 2+1+1+1+1+10 = 16 bytes of order data, plus three positions of
	 * 1+1+2+1+1+1 = 7 bytes each, so 16 + 21 = 37. fromHex advances by exactly this.
	 */
	public static final int LENGTH = 37;
	/**
	 * Values of orderStatus1 that the is...Order methods test. Any other value makes all five
	 * checks false.
	 */
	public static final int ORDER_EMPTY = 0;
	public static final int ORDER_TRANSPORT = 2;
	public static final int ORDER_FOLLOW_UP = 4;
	public static final int ORDER_POSITIONING = 5;
	public static final int ORDER_DATA_DELETED = 24;

	protected int requestId;
	protected int orderStatus1;
	protected int orderStatus2;
	protected int associatedFork;
	protected int sourceDevice;
	protected int sourceAisle;
	protected int sourceX;
	protected int sourceY;
	protected int sourceSide;
	protected int sourceDepth;
	protected int destinationDevice;
	protected int destinationAisle;
	protected int destinationX;
	protected int destinationY;
	protected int destinationSide;
	protected int destinationDepth;
	protected int lastDevice;
	protected int lastAisle;
	protected int lastX;
	protected int lastY;
	protected int lastSide;
	protected int lastDepth;
	/**
	 * Kept as the setter gives it. After fromHex it holds the trimmed 10-byte field.
	 */
	protected String tuBarcode = "";
	/**
	 * Eight flags encoded into the single typeInfo byte. fromHex replaces the array with a fresh
	 * one, so references obtained earlier stop tracking the block.
	 */
	protected boolean[] typeInfo = new boolean[8];
	/**
	 * toHex does not write these four flags and fromHex does not read them. Decoding new data into
	 * a reused block, as TT11.fromHex does, therefore leaves them as they were. Java serialisation
	 * still includes them.
	 */
	protected boolean sourceMovementComplete;
	protected boolean sourceTransferComplete;
	protected boolean destinationMovementComplete;
	protected boolean destinationTransferComplete;

	public TT11Block() {
		super();
	}

	/**
	 * Builds the block's hex without padding, so its length depends only on the field widths. The
	 * write order here is the read order of fromHex, and a change in one needs the same change in
	 * the other.
	 */
	public String toHex() {
		String hex = "";
		hex = NGKPTelegram.insertIntIntoHex(hex, requestId, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, orderStatus1, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, orderStatus2, 1);
		// Byte 4 of the block: all eight typeInfo flags packed into one byte.
		hex = NGKPTelegram.insertBitsIntoHex(hex, typeInfo, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, associatedFork, 1);
		// Bytes 6 to 15: the barcode as a 10-character text field.
		hex = NGKPTelegram.insertStringIntoHex(hex, tuBarcode, 10);
		// Bytes 16 to 22 hold the source position, 23 to 29 the destination and 30 to 36 the last
		// position. Each is device, aisle, 2-byte x, y, side, depth.
		hex = NGKPTelegram.insertIntIntoHex(hex, sourceDevice, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, sourceAisle, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, sourceX, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, sourceY, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, sourceSide, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, sourceDepth, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, destinationDevice, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, destinationAisle, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, destinationX, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, destinationY, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, destinationSide, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, destinationDepth, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, lastDevice, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, lastAisle, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, lastX, 2);
		hex = NGKPTelegram.insertIntIntoHex(hex, lastY, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, lastSide, 1);
		hex = NGKPTelegram.insertIntIntoHex(hex, lastDepth, 1);
		return hex;
	}

	/**
	 * reads the block starting at the given byte offset and returns the offset behind it
	 */
	public int fromHex(String hex, int offset) {
		// Offsets here are in bytes from the block start. For the first block of a TT11 the offset
		// is 4, so requestId occupies bytes 4 and 5 of the telegram.
		requestId = NGKPTelegram.extractIntFromHex(hex, offset, 2);
		orderStatus1 = NGKPTelegram.extractIntFromHex(hex, offset + 2, 1);
		orderStatus2 = NGKPTelegram.extractIntFromHex(hex, offset + 3, 1);
		typeInfo = NGKPTelegram.extractBitsFromHex(hex, new boolean[8], offset + 4, 1);
		associatedFork = NGKPTelegram.extractIntFromHex(hex, offset + 5, 1);
		// trim drops leading and trailing whitespace from the 10 characters read, so a shorter
		// barcode that was space-padded on the wire comes back without its padding.
		tuBarcode = NGKPTelegram.extractStringFromHex(hex, offset + 6, 10).trim();
		// From here a running offset walks the three 7-byte positions. With offset 4 it starts at
		// 20 and ends at 41, which is the value returned.
		int o = offset + 16;
		sourceDevice = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		sourceAisle = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		sourceX = NGKPTelegram.extractIntFromHex(hex, o, 2);
		o += 2;
		sourceY = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		sourceSide = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		sourceDepth = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		destinationDevice = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		destinationAisle = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		destinationX = NGKPTelegram.extractIntFromHex(hex, o, 2);
		o += 2;
		destinationY = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		destinationSide = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		destinationDepth = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		lastDevice = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		lastAisle = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		lastX = NGKPTelegram.extractIntFromHex(hex, o, 2);
		o += 2;
		lastY = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		lastSide = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		lastDepth = NGKPTelegram.extractIntFromHex(hex, o, 1);
		o += 1;
		// Equals offset + LENGTH. TT11 passes it on as the start of the next block.
		return o;
	}

	/**
	 * Appends the caller's 1-based index to each name, e.g. requestId[2]=..., so the four blocks
	 * of one telegram stay apart in a single log line. Positions print as
	 * device/aisle/x/y/side/depth.
	 */
	public String fieldsToString(int index) {
		String i = "[" + index + "]";
		return " requestId" + i + "=" + requestId + ", orderStatus1" + i + "=" + orderStatus1 + ", orderStatus2" + i + "=" + orderStatus2
				+ ", typeInfo" + i + "=" + NGKPTelegram.bitsToString(typeInfo) + ", associatedFork" + i + "=" + associatedFork
				+ ", tuBarcode" + i + "=" + tuBarcode
				+ ", source" + i + "=" + sourceDevice + "/" + sourceAisle + "/" + sourceX + "/" + sourceY + "/" + sourceSide + "/" + sourceDepth
				+ ", destination" + i + "=" + destinationDevice + "/" + destinationAisle + "/" + destinationX + "/" + destinationY + "/" + destinationSide + "/" + destinationDepth
				+ ", last" + i + "=" + lastDevice + "/" + lastAisle + "/" + lastX + "/" + lastY + "/" + lastSide + "/" + lastDepth + ",";
	}

	/**
	 * Also true for a block that was never filled, since orderStatus1 starts at 0.
	 */
	public boolean isEmptyOrder() {
		return orderStatus1 == ORDER_EMPTY;
	}

	public boolean isTransportOrder() {
		return orderStatus1 == ORDER_TRANSPORT;
	}

	public boolean isFollowUpOrder() {
		return orderStatus1 == ORDER_FOLLOW_UP;
	}

	public boolean isPositioningOrder() {
		return orderStatus1 == ORDER_POSITIONING;
	}

	public boolean isDataOrderDeleted() {
		return orderStatus1 == ORDER_DATA_DELETED;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public int getOrderStatus1() {
		return orderStatus1;
	}

	public void setOrderStatus1(int orderStatus1) {
		this.orderStatus1 = orderStatus1;
	}

	public int getOrderStatus2() {
		return orderStatus2;
	}

	public void setOrderStatus2(int orderStatus2) {
		this.orderStatus2 = orderStatus2;
	}

	public int getAssociatedFork() {
		return associatedFork;
	}

	public void setAssociatedFork(int associatedFork) {
		this.associatedFork = associatedFork;
	}

	public int getSourceDevice() {
		return sourceDevice;
	}

	public void setSourceDevice(int sourceDevice) {
		this.sourceDevice = sourceDevice;
	}

	public int getSourceAisle() {
		return sourceAisle;
	}

	public void setSourceAisle(int sourceAisle) {
		this.sourceAisle = sourceAisle;
	}

	public int getSourceX() {
		return sourceX;
	}

	public void setSourceX(int sourceX) {
		this.sourceX = sourceX;
	}

	public int getSourceY() {
		return sourceY;
	}

	public void setSourceY(int sourceY) {
		this.sourceY = sourceY;
	}

	public int getSourceSide() {
		return sourceSide;
	}

	public void setSourceSide(int sourceSide) {
		this.sourceSide = sourceSide;
	}

	public int getSourceDepth() {
		return sourceDepth;
	}

	public void setSourceDepth(int sourceDepth) {
		this.sourceDepth = sourceDepth;
	}

	public int getDestinationDevice() {
		return destinationDevice;
	}

	public void setDestinationDevice(int destinationDevice) {
		this.destinationDevice = destinationDevice;
	}

	public int getDestinationAisle() {
		return destinationAisle;
	}

	public void setDestinationAisle(int destinationAisle) {
		this.destinationAisle = destinationAisle;
	}

	public int getDestinationX() {
		return destinationX;
	}

	public void setDestinationX(int destinationX) {
		this.destinationX = destinationX;
	}

	public int getDestinationY() {
		return destinationY;
	}

	public void setDestinationY(int destinationY) {
		this.destinationY = destinationY;
	}

	public int getDestinationSide() {
		return destinationSide;
	}

	public void setDestinationSide(int destinationSide) {
		this.destinationSide = destinationSide;
	}

	public int getDestinationDepth() {
		return destinationDepth;
	}

	public void setDestinationDepth(int destinationDepth) {
		this.destinationDepth = destinationDepth;
	}

	public int getLastDevice() {
		return lastDevice;
	}

	public void setLastDevice(int lastDevice) {
		this.lastDevice = lastDevice;
	}

	public int getLastAisle() {
		return lastAisle;
	}

	public void setLastAisle(int lastAisle) {
		this.lastAisle = lastAisle;
	}

	public int getLastX() {
		return lastX;
	}

	public void setLastX(int lastX) {
		this.lastX = lastX;
	}

	public int getLastY() {
		return lastY;
	}

	public void setLastY(int lastY) {
		this.lastY = lastY;
	}

	public int getLastSide() {
		return lastSide;
	}

	public void setLastSide(int lastSide) {
		this.lastSide = lastSide;
	}

	public int getLastDepth() {
		return lastDepth;
	}

	public void setLastDepth(int lastDepth) {
		this.lastDepth = lastDepth;
	}

	public String getTuBarcode() {
		return tuBarcode;
	}

	/**
	 * toHex writes this into a 10-character field, and fromHex trims what it reads.
	 */
	public void setTuBarcode(String tuBarcode) {
		this.tuBarcode = tuBarcode;
	}

	/**
	 * Returns the live array, so changes made by the caller go straight into the next toHex.
	 */
	public boolean[] getTypeInfo() {
		return typeInfo;
	}

	/**
	 * The given array is stored as is, not copied.
	 */
	public void setTypeInfo(boolean[] typeInfo) {
		this.typeInfo = typeInfo;
	}

	/**
	 * XmlTransient keeps JAXB from binding this property, so the flag stays out of XML output as
	 * it stays out of the hex form.
	 */
	@XmlTransient
	public boolean isSourceMovementComplete() {
		return sourceMovementComplete;
	}

	public void setSourceMovementComplete(boolean sourceMovementComplete) {
		this.sourceMovementComplete = sourceMovementComplete;
	}

	@XmlTransient
	public boolean isSourceTransferComplete() {
		return sourceTransferComplete;
	}

	public void setSourceTransferComplete(boolean sourceTransferComplete) {
		this.sourceTransferComplete = sourceTransferComplete;
	}

	@XmlTransient
	public boolean isDestinationMovementComplete() {
		return destinationMovementComplete;
	}

	public void setDestinationMovementComplete(boolean destinationMovementComplete) {
		this.destinationMovementComplete = destinationMovementComplete;
	}

	@XmlTransient
	public boolean isDestinationTransferComplete() {
		return destinationTransferComplete;
	}

	public void setDestinationTransferComplete(boolean destinationTransferComplete) {
		this.destinationTransferComplete = destinationTransferComplete;
	}
}
