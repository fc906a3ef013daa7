/*
 * Holds one transport-order block of the TT1611 telegram and converts it to and from hex text,
 * using the static helpers of NGKPTelegram for each value. toHex writes the 52 fixed bytes in
 * layout order and then appends the hex of each TU block. fromHex reads the same bytes starting at
 * a byte offset, passes the advancing offset on through the TU blocks, and returns where the next
 * block starts. TT1611 calls fromHex once per TO block, starting at byte 18 and chaining the
 * returned offsets. The number of TU blocks is fixed when the block is constructed; tuAmount is
 * carried as plain data and never resizes tuBlocks.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.io.Serializable;

/**
 * Transport-order block of an EMS telegram TT1611, followed by its TU blocks. Layout in bytes
 * (52): source, destination and last notice point, each EMS, area, location, place, vehicle,
 * vehicle LSD and vehicle place (2 each, 14 per point), order(2) orderExtensions1(1)
 * orderExtensions2(1) acknowledge(2) acknowledgeExtensions1(1) acknowledgeExtensions2(1)
 * tuAmount(2).
 * <p>
 * Order codes: 16001/16002 transport order, 16004 follow-up, 16012 transport update, 16101
 * delete. Acknowledges from 16001 on (16001 done, 16021 ..., 16171 rejected).
 */
public class TT1611TOBlock implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Order codes compared by the is... predicates; both TRANSPORT and TRANSPORT_ORDER count as a
	 * transport order.
	 */
	public static final int TRANSPORT = 16001;
	public static final int TRANSPORT_ORDER = 16002;
	public static final int FOLLOW_UP = 16004;
	public static final int TRANSPORT_UPDATE = 16012;
	public static final int DELETE = 16101;

	/** Length of the block without its TU blocks, in bytes. */
	public static final int LENGTH = 52;

	/**
	 * Source point, stored as 2-byte values at block offsets 0 to 12 in declaration order. That
	 * order must match both the values array in toHex and the v indices in fromHex.
	 */
	protected int sourceEMS;
	protected int sourceArea;
	protected int sourceLocation;
	protected int sourcePlace;
	protected int sourceVehicle;
	protected int sourceVehicleLSD;
	protected int sourceVehiclePlace;
	/**
	 * Destination point, 2 bytes each at block offsets 14 to 26 (v[7] to v[13]).
	 */
	protected int destinationEMS;
	protected int destinationArea;
	protected int destinationLocation;
	protected int destinationPlace;
	protected int destinationVehicle;
	protected int destinationVehicleLSD;
	protected int destinationVehiclePlace;
	/**
	 * Last notice point, 2 bytes each at block offsets 28 to 40 (v[14] to v[20]).
	 */
	protected int lastEMS;
	protected int lastArea;
	protected int lastLocation;
	protected int lastPlace;
	protected int lastVehicle;
	protected int lastVehicleLSD;
	protected int lastVehiclePlace;
	/**
	 * Order code at block offset 42, right after the 21 two-byte point values (21 × 2 = 42).
	 */
	protected int order;
	/**
	 * Each extension byte is held as 8 flags. fromHex replaces these arrays with fresh ones, so
	 * references taken earlier through the getters no longer follow the block after a read.
	 */
	protected boolean[] orderExtensions1 = new boolean[8];
	protected boolean[] orderExtensions2 = new boolean[8];
	/**
	 * Acknowledge code at offset 46; its two flag bytes are at 48 and 49.
	 */
	protected int acknowledge;
	protected boolean[] acknowledgeExtensions1 = new boolean[8];
	protected boolean[] acknowledgeExtensions2 = new boolean[8];
	/**
	 * TU count at offset 50, the last fixed field (50 + 2 = LENGTH). It is read and written as
	 * given and is not compared with tuBlocks.length.
	 */
	protected int tuAmount;
	/**
	 * Sized by the constructor; fromHex fills the existing TU blocks in place instead of creating
	 * new ones.
	 */
	protected TT1611TUBlock[] tuBlocks;

	/** A block with one TU block. */
	public TT1611TOBlock() {
		this(1);
	}

	/**
	 * Creates numberOfTUBlocks empty TU blocks. Zero gives a block without TU blocks, and
	 * getFirstBlock then throws; a negative count throws NegativeArraySizeException.
	 */
	public TT1611TOBlock(int numberOfTUBlocks) {
		tuBlocks = new TT1611TUBlock[numberOfTUBlocks];
		for (int i = 0; i < numberOfTUBlocks; i++) {
			tuBlocks[i] = new TT1611TUBlock();
		}
	}

	/**
	 * Builds the hex by appending each field in layout order. The result is the 52 fixed bytes
	 * followed by the hex of every TU block, with no padding; TT1611.toHex pads after the last
	 * block.
	 */
	public String toHex() {
		String str = "";
		// Point values in wire order: source, destination, then last notice point, 7 values each.
		int[] values = { sourceEMS, sourceArea, sourceLocation, sourcePlace, sourceVehicle, sourceVehicleLSD,
				sourceVehiclePlace, destinationEMS, destinationArea, destinationLocation, destinationPlace,
				destinationVehicle, destinationVehicleLSD, destinationVehiclePlace, lastEMS, lastArea,
				lastLocation, lastPlace, lastVehicle, lastVehicleLSD, lastVehiclePlace };
		for (int value : values) {
			str = NGKPTelegram.insertIntIntoHex(str, value, 2);
		}
		str = NGKPTelegram.insertIntIntoHex(str, order, 2);
		str = NGKPTelegram.insertBitsIntoHex(str, orderExtensions1, 1);
		str = NGKPTelegram.insertBitsIntoHex(str, orderExtensions2, 1);
		str = NGKPTelegram.insertIntIntoHex(str, acknowledge, 2);
		str = NGKPTelegram.insertBitsIntoHex(str, acknowledgeExtensions1, 1);
		str = NGKPTelegram.insertBitsIntoHex(str, acknowledgeExtensions2, 1);
		str = NGKPTelegram.insertIntIntoHex(str, tuAmount, 2);
		// TU blocks follow directly after tuAmount, so the total length of the block is LENGTH
		// plus the lengths of its TU blocks.
		for (TT1611TUBlock tu : tuBlocks) {
			str += tu.toHex();
		}
		return str;
	}

	/**
	 * Reads the block starting at the given byte offset.
	 *
	 * @return the offset behind the block and its TU blocks
	 */
	public int fromHex(String hex, int offset) {
		// The 21 point values are read as consecutive 2-byte fields, with v[i] at offset + 2 * i.
		// For example, destinationEMS (v[7]) is at offset + 14.
		int[] v = new int[21];
		for (int i = 0; i < v.length; i++) {
			v[i] = NGKPTelegram.extractIntFromHex(hex, offset + 2 * i, 2);
		}
		sourceEMS = v[0];
		sourceArea = v[1];
		sourceLocation = v[2];
		sourcePlace = v[3];
		sourceVehicle = v[4];
		sourceVehicleLSD = v[5];
		sourceVehiclePlace = v[6];
		destinationEMS = v[7];
		destinationArea = v[8];
		destinationLocation = v[9];
		destinationPlace = v[10];
		destinationVehicle = v[11];
		destinationVehicleLSD = v[12];
		destinationVehiclePlace = v[13];
		lastEMS = v[14];
		lastArea = v[15];
		lastLocation = v[16];
		lastPlace = v[17];
		lastVehicle = v[18];
		lastVehicleLSD = v[19];
		lastVehiclePlace = v[20];
		// The remaining offsets continue where the points end: for a block at byte 18, order is
		// read at 60 and tuAmount at 68.
		order = NGKPTelegram.extractIntFromHex(hex, offset + 42, 2);
		orderExtensions1 = NGKPTelegram.extractBitsFromHex(hex, new boolean[8], offset + 44, 1);
		orderExtensions2 = NGKPTelegram.extractBitsFromHex(hex, new boolean[8], offset + 45, 1);
		acknowledge = NGKPTelegram.extractIntFromHex(hex, offset + 46, 2);
		acknowledgeExtensions1 = NGKPTelegram.extractBitsFromHex(hex, new boolean[8], offset + 48, 1);
		acknowledgeExtensions2 = NGKPTelegram.extractBitsFromHex(hex, new boolean[8], offset + 49, 1);
		tuAmount = NGKPTelegram.extractIntFromHex(hex, offset + 50, 2);
		// Skips the fixed part, so for a first block at 18 the TU blocks begin at byte 70. Each TU
		// block returns the offset behind itself, so the loop ends at the start of the next TO
		// block.
		offset += LENGTH;
		for (TT1611TUBlock tu : tuBlocks) {
			offset = tu.fromHex(hex, offset);
		}
		return offset;
	}

	/**
	 * Formats the block with every label suffixed by [index], where index is 1-based from TT1611.
	 * Each TU block is then appended, labelled with this index and its own 1-based position.
	 */
	public String fieldsToString(int index) {
		String i = "[" + index + "]";
		// Source and destination appear as the EMS followed by the area/location/place id; the
		// last notice point lists all four values.
		String s = " source" + i + "=" + sourceEMS + "/" + getSourceID() + " vehicle " + sourceVehicle + "/"
				+ sourceVehicleLSD + "/" + sourceVehiclePlace
				+ ", destination" + i + "=" + destinationEMS + "/" + getDestinationID() + " vehicle "
				+ destinationVehicle + "/" + destinationVehicleLSD + "/" + destinationVehiclePlace
				+ ", last" + i + "=" + lastEMS + "/" + lastArea + "/" + lastLocation + "/" + lastPlace + " vehicle "
				+ lastVehicle + "/" + lastVehicleLSD + "/" + lastVehiclePlace
				+ ", order" + i + "=" + order
				+ ", orderExtensions1" + i + "=" + NGKPTelegram.bitsToString(orderExtensions1)
				+ ", orderExtensions2" + i + "=" + NGKPTelegram.bitsToString(orderExtensions2)
				+ ", acknowledge" + i + "=" + acknowledge
				+ ", acknowledgeExtensions1" + i + "=" + NGKPTelegram.bitsToString(acknowledgeExtensions1)
				+ ", acknowledgeExtensions2" + i + "=" + NGKPTelegram.bitsToString(acknowledgeExtensions2)
				+ ", tuAmount" + i + "=" + tuAmount + ",";
		for (int j = 0; j < tuBlocks.length; j++) {
			s += tuBlocks[j].fieldsToString(index, j + 1);
		}
		return s;
	}

	/**
	 * True for both 16001 and 16002. Any other code is false, including the 0 of a freshly built
	 * block.
	 */
	public boolean isTransportOrder() {
		return order == TRANSPORT || order == TRANSPORT_ORDER;
	}

	public boolean isFollowUp() {
		return order == FOLLOW_UP;
	}

	public boolean isTransportUpdate() {
		return order == TRANSPORT_UPDATE;
	}

	public boolean isDeleteOrder() {
		return order == DELETE;
	}

	/** @return "area/location/place" of the source, the id transfer points are registered under */
	public String getSourceID() {
		// For area 3, location 12 and place 4 this yields "3/12/4"; TT1611.getSourceID returns
		// this value from its first TO block.
		return sourceArea + "/" + sourceLocation + "/" + sourcePlace;
	}

	/** @return "area/location/place" of the destination */
	public String getDestinationID() {
		return destinationArea + "/" + destinationLocation + "/" + destinationPlace;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when the block was built with zero TU blocks.
	 */
	public TT1611TUBlock getFirstBlock() {
		return tuBlocks[0];
	}

	/**
	 * Extension 1 selects orderExtensions1 and any other number selects orderExtensions2. bit must
	 * be 0 to 7 for the default 8-flag arrays, otherwise the array access throws.
	 */
	public boolean getOrderExtensionBit(int extension, int bit) {
		return (extension == 1 ? orderExtensions1 : orderExtensions2)[bit];
	}

	/**
	 * Writes into the current array, so the next toHex encodes the change.
	 */
	public void setOrderExtensionBit(int extension, int bit, boolean value) {
		(extension == 1 ? orderExtensions1 : orderExtensions2)[bit] = value;
	}

	public int getSourceEMS() {
		return sourceEMS;
	}

	public void setSourceEMS(int sourceEMS) {
		this.sourceEMS = sourceEMS;
	}

	public int getSourceArea() {
		return sourceArea;
	}

	public void setSourceArea(int sourceArea) {
		this.sourceArea = sourceArea;
	}

	public int getSourceLocation() {
		return sourceLocation;
	}

	public void setSourceLocation(int sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	public int getSourcePlace() {
		return sourcePlace;
	}

	public void setSourcePlace(int sourcePlace) {
		this.sourcePlace = sourcePlace;
	}

	public int getSourceVehicle() {
		return sourceVehicle;
	}

	public void setSourceVehicle(int sourceVehicle) {
		this.sourceVehicle = sourceVehicle;
	}

	public int getSourceVehicleLSD() {
		return sourceVehicleLSD;
	}

	public void setSourceVehicleLSD(int sourceVehicleLSD) {
		this.sourceVehicleLSD = sourceVehicleLSD;
	}

	public int getSourceVehiclePlace() {
		return sourceVehiclePlace;
	}

	public void setSourceVehiclePlace(int sourceVehiclePlace) {
		this.sourceVehiclePlace = sourceVehiclePlace;
	}

	public int getDestinationEMS() {
		return destinationEMS;
	}

	public void setDestinationEMS(int destinationEMS) {
		this.destinationEMS = destinationEMS;
	}

	public int getDestinationArea() {
		return destinationArea;
	}

	public void setDestinationArea(int destinationArea) {
		this.destinationArea = destinationArea;
	}

	public int getDestinationLocation() {
		return destinationLocation;
	}

	public void setDestinationLocation(int destinationLocation) {
		this.destinationLocation = destinationLocation;
	}

	public int getDestinationPlace() {
		return destinationPlace;
	}

	public void setDestinationPlace(int destinationPlace) {
		this.destinationPlace = destinationPlace;
	}

	public int getDestinationVehicle() {
		return destinationVehicle;
	}

	public void setDestinationVehicle(int destinationVehicle) {
		this.destinationVehicle = destinationVehicle;
	}

	public int getDestinationVehicleLSD() {
		return destinationVehicleLSD;
	}

	public void setDestinationVehicleLSD(int destinationVehicleLSD) {
		this.destinationVehicleLSD = destinationVehicleLSD;
	}

	public int getDestinationVehiclePlace() {
		return destinationVehiclePlace;
	}

	public void setDestinationVehiclePlace(int destinationVehiclePlace) {
		this.destinationVehiclePlace = destinationVehiclePlace;
	}

	public int getLastEMS() {
		return lastEMS;
	}

	public void setLastEMS(int lastEMS) {
		this.lastEMS = lastEMS;
	}

	public int getLastArea() {
		return lastArea;
	}

	public void setLastArea(int lastArea) {
		this.lastArea = lastArea;
	}

	public int getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(int lastLocation) {
		this.lastLocation = lastLocation;
	}

	public int getLastPlace() {
		return lastPlace;
	}

	public void setLastPlace(int lastPlace) {
		this.lastPlace = lastPlace;
	}

	public int getLastVehicle() {
		return lastVehicle;
	}

	public void setLastVehicle(int lastVehicle) {
		this.lastVehicle = lastVehicle;
	}

	public int getLastVehicleLSD() {
		return lastVehicleLSD;
	}

	public void setLastVehicleLSD(int lastVehicleLSD) {
		this.lastVehicleLSD = lastVehicleLSD;
	}

	public int getLastVehiclePlace() {
		return lastVehiclePlace;
	}

	public void setLastVehiclePlace(int lastVehiclePlace) {
		this.lastVehiclePlace = lastVehiclePlace;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Returns the live array, not a copy; writes through it change what toHex encodes.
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

	public boolean[] getAcknowledgeExtensions1() {
		return acknowledgeExtensions1;
	}

	public void setAcknowledgeExtensions1(boolean[] acknowledgeExtensions1) {
		this.acknowledgeExtensions1 = acknowledgeExtensions1;
	}

	public boolean[] getAcknowledgeExtensions2() {
		return acknowledgeExtensions2;
	}

	public void setAcknowledgeExtensions2(boolean[] acknowledgeExtensions2) {
		this.acknowledgeExtensions2 = acknowledgeExtensions2;
	}

	public int getTuAmount() {
		return tuAmount;
	}

	public void setTuAmount(int tuAmount) {
		this.tuAmount = tuAmount;
	}

	/**
	 * This is the array that toHex and fromHex iterate. Replacing it through setTuBlocks changes
	 * how many TU blocks are written and read, independent of tuAmount.
	 */
	public TT1611TUBlock[] getTuBlocks() {
		return tuBlocks;
	}

	public void setTuBlocks(TT1611TUBlock[] tuBlocks) {
		this.tuBlocks = tuBlocks;
	}
}
