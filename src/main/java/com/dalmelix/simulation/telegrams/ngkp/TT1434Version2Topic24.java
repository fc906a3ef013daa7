/*
 * Models a telegram reporting a transfer block and the transport units at its four transfer
 * locations, and converts it to and from a hex string. toHex and fromHex mirror each other: toHex
 * appends the fields in byte order from offset 10, and fromHex reads them back at the same fixed
 * byte offsets, up to byte 34 where the four TT141xTUBlock entries begin. The constructor creates
 * the flag arrays and TU blocks once, and setters or fromHex then fill them in place, so callers
 * find non-null entries. The location accessors take a 1-based depth.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * 
 * Status of the transfer block and the TUs at its transfer locations.
 *
 * Version 2.
 */
public class TT1434Version2Topic24 extends TT1434 {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Sizes both transferLocationStatus and tuOnTransfer, and so sets how many location status
	 * bytes and TU blocks are encoded.
	 */
	public static final int LOCATIONS = 4;
	
	/**
	 * Bit indexes into transferBlockTypeFlags, each a position from 0 to 7 within the one-byte
	 * type field.
	 */
	public static final int TYPE_BIT_TRANSFER_IN = 0;
	public static final int TYPE_BIT_TRANSFER_OUT = 1;
	public static final int TYPE_BIT_CONVEYOR_SYSTEM = 2;
	public static final int TYPE_BIT_SENSORS = 3;
	
	/**
	 * Bit indexes into transferBlockStatus.
	 */
	public static final int STATUS_BIT_AVAILABLE = 0;
	public static final int STATUS_BIT_GROUP_BUILDING = 1;
	
	/**
	 * Bit indexes into each row of transferLocationStatus; they share the values 0 and 1 with the
	 * block status bits but address a different array.
	 */
	public static final int STATUS_BIT_EMPTY = 0;
	public static final int STATUS_BIT_OCCUPIED = 1;
	
	private int liftNumber;
	
	private int rackingAisle;
	
	private int y;
	
	private int side;
	
	/**
	 * Eight flags, one for each bit of a single encoded byte.
	 */
	private boolean[] transferBlockTypeFlags;
	
	private int transferBlockDepth;
	
	private boolean[] transferBlockStatus;
	
	/**
	 * One eight-flag row per location, indexed by depth minus one.
	 */
	private boolean[][] transferLocationStatus;
	
	private TT141xTUBlock[] tuOnTransfer;
	

	public TT1434Version2Topic24() {
		super();
		this.version = 2;
		this.subType = 0;
		this.statusRequestID = 0;
		this.topic = 24;
		this.content = "";
		// Each array has eight entries because each flag set occupies one byte on the wire.
		this.transferBlockTypeFlags = new boolean[8];
		this.transferBlockStatus = new boolean[8];
		this.transferLocationStatus = new boolean[LOCATIONS][];
		this.tuOnTransfer = new TT141xTUBlock[LOCATIONS];
		// Each location gets its own row and TU block, so fromHex and the setters can write into
		// them without null checks.
		for (int loc=0; loc < LOCATIONS; loc++) {
			this.transferLocationStatus[loc] = new boolean[8];
			this.tuOnTransfer[loc] = new TT141xTUBlock();
		}
	}

	@Override
	public int getContentOffset() {
		return 16;
	}

	@Override
	public int getContentLength() {
		return 152;
	}

	@Override
	public String fieldsToString() {
		String result = super.fieldsToString();
		result += " topic=" + this.topic + ",";
		result += " statusRequestID=" + this.statusRequestID + ",";
		result += " liftNumber=" + this.liftNumber + ",";
		result += " rackingAisle=" + this.rackingAisle + ",";
		result += " y=" + this.y + ",";
		result += " side=" + this.side + ",";
		result += " transferBlockType=" + bitsToString(this.transferBlockTypeFlags) + ",";
		result += " transferBlockDepth=" + this.transferBlockDepth + ",";
		result += " transferBlockStatus=" + bitsToString(this.transferBlockStatus) + ",";
		// Labels count from 1 to match the depth argument of the accessors; array index 0 prints
		// as transferLocationStatus1.
		for (int i=0; i<this.transferLocationStatus.length; i++) {
			result += " transferLocationStatus" + (i+1) + "=" + bitsToString(this.transferLocationStatus[i]) + ",";
		}
		for (int i=0; i<this.tuOnTransfer.length; i++) {
			result += " tuOnTransfer" + (i+1) + "= " + this.tuOnTransfer[i].fieldsToString(1, i+1) + ", ";
		}
		return result;
	}

	@Override
	public String toHex() {
		String str = super.toHex();
		// Drops the last 6 bytes (12 hex characters, two per byte) of the base encoding; the topic
		// (2 bytes) and statusRequestID (4 bytes) written next refill exactly those 6 bytes and
		// end at byte 16, where fromHex reads liftNumber.
		str = str.substring(0, str.length() - 12);
		str = insertIntIntoHex(str, this.topic, 2);
		str = insertIntIntoHex(str, this.statusRequestID, 4);
		str = insertIntIntoHex(str, this.liftNumber, 2);
		str = insertIntIntoHex(str, this.rackingAisle, 2);
		str = insertIntIntoHex(str, this.y, 2);
		str = insertIntIntoHex(str, this.side, 2);
		str = insertBitsIntoHex(str, this.transferBlockTypeFlags, 1);
		// A spare zero byte after the type flags keeps transferBlockDepth at byte 26, where
		// fromHex reads it.
		str = insertIntIntoHex(str, 0, 1);
		str = insertIntIntoHex(str, this.transferBlockDepth, 2);
		str = insertBitsIntoHex(str, this.transferBlockStatus, 1);
		// A spare zero byte so the four location status bytes start at byte 30.
		str = insertIntIntoHex(str, 0, 1);
		for (int i=0; i<this.transferLocationStatus.length; i++) {
			str = insertBitsIntoHex(str, this.transferLocationStatus[i], 1);
		}
		// The TU blocks follow the location bytes directly, from byte 34 on.
		for (int i=0; i<this.tuOnTransfer.length; i++) {
			str += this.tuOnTransfer[i].toHex();
		}
		return str;
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		// Cleared after the base parse, so both header values read 0 in this telegram whatever the
		// input held.
		this.requestID = 0;
		this.producerID = 0;
		this.topic = extractIntFromHex(hex, 10, 2);
		this.statusRequestID = extractIntFromHex(hex, 12, 4);
		this.liftNumber = extractIntFromHex(hex, 16, 2);
		this.rackingAisle = extractIntFromHex(hex, 18, 2);
		this.y = extractIntFromHex(hex, 20, 2);
		this.side = extractIntFromHex(hex, 22, 2);
		extractBitsFromHex(hex, this.transferBlockTypeFlags, 24, 1);
		this.transferBlockDepth = extractIntFromHex(hex, 26, 2);
		extractBitsFromHex(hex, this.transferBlockStatus, 28, 1);
		// One byte per location, at bytes 30, 31, 32 and 33.
		for (int i=0; i<this.transferLocationStatus.length; i++) {
			 extractBitsFromHex(hex, this.transferLocationStatus[i], 30+i, 1);
		}
		// Each TU block's fromHex result becomes the start offset of the next block, so the blocks
		// are read back to back from byte 34.
		int byteOffset = 34;
		for (int i=0; i<this.tuOnTransfer.length; i++) {
			byteOffset = this.tuOnTransfer[i].fromHex(hex, byteOffset);
		}
	}

	public int getLiftNumber() {
		return this.liftNumber;
	}
	
	public void setLiftNumber(int liftNumber) {
		this.liftNumber = liftNumber;
	}
	
	public int getRackingAisle() {
		return this.rackingAisle;
	}
	
	public void setRackingAisle(int rackingAisle) {
		this.rackingAisle = rackingAisle;
	}
	
	public int getY() {
		return this.y;
	}
	
	public void setY(int y) {
		this.y = y;
	}
	
	public int getSide() {
		return this.side;
	}
	
	public void setSide(int side) {
		this.side = side;
	}
	
	/**
	 * bit must be 0 to 7; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public boolean isTransferBlockTypeFlag(int bit) {
		return this.transferBlockTypeFlags[bit];
	}
	
	public void setTransferBlockTypeFlag(int bit, boolean value) {
		this.transferBlockTypeFlags[bit] = value;
	}
	
	public void setTransferBlockTypeTransferIn(boolean value) {
		setTransferBlockTypeFlag(TYPE_BIT_TRANSFER_IN, value);
	}
	
	public void setTransferBlockTypeTransferOut(boolean value) {
		setTransferBlockTypeFlag(TYPE_BIT_TRANSFER_OUT, value);
	}
	
	public void setTransferBlockTypeConveyorSystem(boolean value) {
		setTransferBlockTypeFlag(TYPE_BIT_CONVEYOR_SYSTEM, value);
	}
	
	public void setTransferBlockTypeSenors(boolean value) {
		setTransferBlockTypeFlag(TYPE_BIT_SENSORS, value);
	}
	
	public int getTransferBlockDepth() {
		return this.transferBlockDepth;
	}
	
	public void setTransferBlockDepth(int transferBlockDepth) {
		this.transferBlockDepth = transferBlockDepth;
	}
	
	public boolean isTransferBlockStatusFlag(int bit) {
		return this.transferBlockStatus[bit];
	}
	
	public void setTransferBlockStatusFlag(int bit, boolean value) {
		this.transferBlockStatus[bit] = value;
	}
	
	public void setTransferBlockStatusAvailable(boolean value) {
		setTransferBlockStatusFlag(STATUS_BIT_AVAILABLE, value);
	}
	
	public void setTransferBlockStatusGroupBuilding(boolean value) {
		setTransferBlockStatusFlag(STATUS_BIT_GROUP_BUILDING, value);
	}
	
	/**
	 * depth is 1-based, from 1 to LOCATIONS; depth 0 or 5 throws ArrayIndexOutOfBoundsException.
	 */
	public boolean isTransferLocationStatusFlag(int depth, int bit) {
		return this.transferLocationStatus[depth-1][bit];
	}
	
	public void setTransferLocationStatusFlag(int depth, int bit, boolean value) {
		this.transferLocationStatus[depth-1][bit] = value;
	}
	
	public void setTransferLocationStatusEmpty(int depth, boolean empty) {
		setTransferLocationStatusFlag(depth, STATUS_BIT_EMPTY, empty);
	}
	
	public void setTransferLocationStatusOccupied(int depth, boolean occupied) {
		setTransferLocationStatusFlag(depth, STATUS_BIT_OCCUPIED, occupied);
	}
	
	/**
	 * Returns the block held in the array itself, so changes made to it appear in the next toHex.
	 */
	public TT141xTUBlock getTuOnTransfer(int depth) {
		return this.tuOnTransfer[depth-1];
	}
}
