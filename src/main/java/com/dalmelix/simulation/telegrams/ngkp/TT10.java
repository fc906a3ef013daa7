/*
 * Converts the old-style transport order 10 between its fields and a 100-byte telegram held as a
 * hex string, two characters per byte, with one-byte sender, receiver, type and producer at the
 * front. toHex appends every field in layout order and fromHex reads each one from its fixed byte
 * offset, so both must keep the same offsets and widths. Conveyor ids are built from the device,
 * aisle and x fields of source and destination, and the alias setters write unit-style names into
 * those same fields. Five flags live only in memory: they are neither encoded nor decoded, and
 * their getters are marked @XmlTransient so JAXB leaves them out of XML.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Old-style SCS/SRM/conveyor transport order 10 (1-byte header). Layout in bytes, zero-padded to
 * 100: sender(1) receiver(1) type(1) producer(1), requestId(4) @4, orderStatus1(1) @8,
 * orderStatus2(1) @9, orderStatus3MSB(1) @10, orderStatus3LSB(1) @11, typeInfo(1) @12,
 * conturError(1) @13, associatedFork(1) @14, reserve(1) @15, tuBarcode(20) @16, then source,
 * destination and last position with device(2) aisle(2) x(2) y(2) z(2) each @36, @46, @56.
 * <p>
 * orderStatus1: 2 transport order, 4 follow-up order, 5 follow-up request, 101 deletion order.
 * orderStatus2: acknowledge code (1 done, 60 not for this SOC, 70 plausibility, ...).
 * typeInfo bit 6: stack, bit 7: empty. Conveyors address by system/unit/place, which are the
 * device/aisle/x fields. The movement/transfer flags and remove are run-time state, not on the
 * wire.
 */
public class TT10 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	/**
	 * Values of orderStatus1; isTransportOrder, isFollowupOrder and isDeletionOrder each compare
	 * against one of them.
	 */
	public static final int ORDER_TRANSPORT = 2;
	public static final int ORDER_FOLLOW_UP = 4;
	public static final int FOLLOW_UP_REQUEST = 5;
	public static final int ORDER_DELETION = 101;
	/**
	 * The request number of this layout, 4 bytes at 4. toHex and fromHex use this field, not the
	 * inherited requestID.
	 */
	protected int requestId;
	protected int orderStatus1;
	protected int orderStatus2;
	protected int associatedFork;
	protected int sourceDevice;
	protected int sourceAisle;
	protected int sourceX;
	protected int sourceY;
	protected int sourceZ;
	protected int destinationDevice;
	protected int destinationAisle;
	protected int destinationX;
	protected int destinationY;
	protected int destinationZ;
	protected int lastDevice;
	protected int lastAisle;
	protected int lastX;
	protected int lastY;
	protected int lastZ;
	protected String tuBarcode = "";
	/**
	 * Each bit field starts as eight cleared flags and takes one wire byte, at offsets 10 to 13.
	 */
	protected boolean[] orderStatus3MSB = new boolean[8];
	protected boolean[] orderStatus3LSB = new boolean[8];
	protected boolean[] typeInfo = new boolean[8];
	protected boolean[] conturError = new boolean[8];
	/**
	 * Run-time progress of the order. toHex does not write these and fromHex does not reset them,
	 * so decoding leaves whatever values the object already had.
	 */
	protected boolean sourceMovementComplete;
	protected boolean sourceTransferComplete;
	protected boolean destinationMovementComplete;
	protected boolean destinationTransferComplete;
	protected boolean remove;

	public TT10() {
		super();
		this.telegramType = 10;
	}

	@Override
	public String toHex() {
		String hex = "";
		// The header uses one byte per field at offsets 0 to 3, unlike the 2-byte header of the
		// new-style telegrams.
		hex = insertIntIntoHex(hex, senderID, 1);
		hex = insertIntIntoHex(hex, receiverID, 1);
		hex = insertIntIntoHex(hex, telegramType, 1);
		hex = insertIntIntoHex(hex, producerID, 1);
		hex = insertIntIntoHex(hex, requestId, 4);
		hex = insertIntIntoHex(hex, orderStatus1, 1);
		hex = insertIntIntoHex(hex, orderStatus2, 1);
		hex = insertBitsIntoHex(hex, orderStatus3MSB, 1);
		hex = insertBitsIntoHex(hex, orderStatus3LSB, 1);
		hex = insertBitsIntoHex(hex, typeInfo, 1);
		hex = insertBitsIntoHex(hex, conturError, 1);
		hex = insertIntIntoHex(hex, associatedFork, 1);
		// Byte 15 is written as 0 here and is not read by fromHex.
		hex = insertIntIntoHex(hex, 0, 1);
		// The barcode takes 20 bytes at 16, which puts the first position field at 36.
		hex = insertStringIntoHex(hex, tuBarcode, 20);
		// Fifteen 2-byte fields in the order source, destination, last, each as device, aisle, x,
		// y, z: 36 + 15 * 2 = 66 bytes written before padding.
		for(int v : new int[] { sourceDevice, sourceAisle, sourceX, sourceY, sourceZ, destinationDevice, destinationAisle,
				destinationX, destinationY, destinationZ, lastDevice, lastAisle, lastX, lastY, lastZ }) {
			hex = insertIntIntoHex(hex, v, 2);
		}
		// Pads to 200 hex characters, so bytes 66 to 99 are '0' padding.
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		senderID = extractIntFromHex(hex, 0, 1);
		receiverID = extractIntFromHex(hex, 1, 1);
		telegramType = extractIntFromHex(hex, 2, 1);
		producerID = extractIntFromHex(hex, 3, 1);
		requestId = extractIntFromHex(hex, 4, 4);
		orderStatus1 = extractIntFromHex(hex, 8, 1);
		orderStatus2 = extractIntFromHex(hex, 9, 1);
		// Each bit field is replaced with what extractBitsFromHex gives for a new eight-flag
		// buffer, so arrays handed out earlier by the getters are not written into.
		orderStatus3MSB = extractBitsFromHex(hex, new boolean[8], 10, 1);
		orderStatus3LSB = extractBitsFromHex(hex, new boolean[8], 11, 1);
		typeInfo = extractBitsFromHex(hex, new boolean[8], 12, 1);
		conturError = extractBitsFromHex(hex, new boolean[8], 13, 1);
		associatedFork = extractIntFromHex(hex, 14, 1);
		// trim drops leading and trailing whitespace from the 20-byte field, so a barcode that had
		// such spaces reads back shorter than it was written.
		tuBarcode = extractStringFromHex(hex, 16, 20).trim();
		// Positions are read at the offsets toHex writes them: source at 36-45, destination at
		// 46-55, last at 56-65.
		sourceDevice = extractIntFromHex(hex, 36, 2);
		sourceAisle = extractIntFromHex(hex, 38, 2);
		sourceX = extractIntFromHex(hex, 40, 2);
		sourceY = extractIntFromHex(hex, 42, 2);
		sourceZ = extractIntFromHex(hex, 44, 2);
		destinationDevice = extractIntFromHex(hex, 46, 2);
		destinationAisle = extractIntFromHex(hex, 48, 2);
		destinationX = extractIntFromHex(hex, 50, 2);
		destinationY = extractIntFromHex(hex, 52, 2);
		destinationZ = extractIntFromHex(hex, 54, 2);
		lastDevice = extractIntFromHex(hex, 56, 2);
		lastAisle = extractIntFromHex(hex, 58, 2);
		lastX = extractIntFromHex(hex, 60, 2);
		lastY = extractIntFromHex(hex, 62, 2);
		lastZ = extractIntFromHex(hex, 64, 2);
	}

	@Override
	public String fieldsToString() {
		// Lists the header fields itself rather than calling the inherited fieldsToString.
		return "senderID=" + senderID + ", receiverID=" + receiverID + ", telegramType=" + telegramType + ", producerID=" + producerID
				+ ", requestId=" + requestId + ", orderStatus1=" + orderStatus1 + ", orderStatus2=" + orderStatus2
				+ ", orderStatus3MSB=" + bitsToString(orderStatus3MSB) + ", orderStatus3LSB=" + bitsToString(orderStatus3LSB)
				+ ", typeInfo=" + bitsToString(typeInfo) + ", conturError=" + bitsToString(conturError)
				+ ", associatedFork=" + associatedFork + ", tuBarcode=" + tuBarcode
				+ ", source=" + sourceDevice + "/" + sourceAisle + "/" + sourceX + "/" + sourceY + "/" + sourceZ
				+ ", destination=" + destinationDevice + "/" + destinationAisle + "/" + destinationX + "/" + destinationY + "/" + destinationZ
				+ ", last=" + lastDevice + "/" + lastAisle + "/" + lastX + "/" + lastY + "/" + lastZ;
	}

	/**
	 * True only when orderStatus1 is 2; values 4 and 101 are matched by the next two methods.
	 */
	public boolean isTransportOrder() {
		return orderStatus1 == ORDER_TRANSPORT;
	}

	public boolean isFollowupOrder() {
		return orderStatus1 == ORDER_FOLLOW_UP;
	}

	public boolean isDeletionOrder() {
		return orderStatus1 == ORDER_DELETION;
	}

	/** system/unit/place of the source conveyor, e.g. "1/20/3" */
	@XmlTransient
	public String getSourceConveyerID() {
		// Built from device/aisle/x of the source, e.g. device 1, aisle 20, x 3 gives "1/20/3"; y
		// and z are left out. @XmlTransient keeps this derived id out of XML.
		return sourceDevice + "/" + sourceAisle + "/" + sourceX;
	}

	/** system/unit/place of the destination conveyor, e.g. "1/20/3" */
	@XmlTransient
	public String getDestinationConveyerID() {
		return destinationDevice + "/" + destinationAisle + "/" + destinationX;
	}

	/**
	 * Alias setters map system, unit and place to device, aisle and x, so setSourceUnit(20) has
	 * the same effect as setSourceAisle(20). There are no alias getters; read the values back
	 * through the device/aisle/x getters.
	 */
	public void setSourceSystem(int value) {
		setSourceDevice(value);
	}

	public void setSourceUnit(int value) {
		setSourceAisle(value);
	}

	public void setSourcePlace(int value) {
		setSourceX(value);
	}

	public void setDestinationSystem(int value) {
		setDestinationDevice(value);
	}

	public void setDestinationUnit(int value) {
		setDestinationAisle(value);
	}

	public void setDestinationPlace(int value) {
		setDestinationX(value);
	}

	public void setLastSystem(int value) {
		setLastDevice(value);
	}

	public void setLastUnit(int value) {
		setLastAisle(value);
	}

	public void setLastPlace(int value) {
		setLastX(value);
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

	public int getSourceZ() {
		return sourceZ;
	}

	public void setSourceZ(int sourceZ) {
		this.sourceZ = sourceZ;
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

	public int getDestinationZ() {
		return destinationZ;
	}

	public void setDestinationZ(int destinationZ) {
		this.destinationZ = destinationZ;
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

	public int getLastZ() {
		return lastZ;
	}

	public void setLastZ(int lastZ) {
		this.lastZ = lastZ;
	}

	public String getTuBarcode() {
		return tuBarcode;
	}

	public void setTuBarcode(String tuBarcode) {
		this.tuBarcode = tuBarcode;
	}

	public boolean[] getOrderStatus3MSB() {
		return orderStatus3MSB;
	}

	public void setOrderStatus3MSB(boolean[] orderStatus3MSB) {
		this.orderStatus3MSB = orderStatus3MSB;
	}

	public boolean[] getOrderStatus3LSB() {
		return orderStatus3LSB;
	}

	public void setOrderStatus3LSB(boolean[] orderStatus3LSB) {
		this.orderStatus3LSB = orderStatus3LSB;
	}

	public boolean[] getTypeInfo() {
		return typeInfo;
	}

	public void setTypeInfo(boolean[] typeInfo) {
		this.typeInfo = typeInfo;
	}

	public boolean[] getConturError() {
		return conturError;
	}

	public void setConturError(boolean[] conturError) {
		this.conturError = conturError;
	}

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

	/**
	 * remove is in-memory state only; neither toHex nor fromHex touches it.
	 */
	@XmlTransient
	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}
}
