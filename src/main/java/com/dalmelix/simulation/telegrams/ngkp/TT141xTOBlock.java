/*
 * Converts one transport-order block of a 141x telegram to and from a hex string, and classifies
 * its order code. The block is 50 fixed bytes, written by toHex and read by fromHex in the same
 * field order through the NGKPTelegram helpers, followed by its TU blocks. The number of TU blocks
 * is fixed once, in the constructor, from the parent telegram, and createTUBlock lets a subclass
 * pick the TU block type. fromHex returns the offset just past the block, so a telegram can read
 * its blocks one after another. The predicates only compare the order field with the code
 * constants.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.io.Serializable;

/**
 * Transport-order block of a 141x telegram, followed by its TU blocks. Base layout in bytes
 * (50): aisle(2) connectingAisle(2) accessLevel(2) driveLevel(2) x(4) y(2) z(4) side(2) depth(2)
 * srm(4) lsd(2) place(2) gripperWidth(2) externLocType(2) tuAmount(2) order(2) orderExtensions1(1)
 * orderExtensions2(1) minChargeState(2) reserve(2) acknowledge(2) acknowledgeExtensions1(1)
 * acknowledgeExtensions2(1) currentChargeLevelAfter(2).
 * <p>
 * Order codes (as sent by dialogs/SRMRuntimeDialog): 14011 GET, 14012 follow-up GET, 14013 rack
 * clearance, 14014 transfer clearance, 14021 PUT, 14022 follow-up PUT, 14023 fork clearance,
 * 14031 positioning, 14032 follow-up positioning, 14033 switch to roaming, 14035 switch to
 * storage, 14037 switch to SFA roaming, 14041 reference run, 14103 delete all orders; 0 or
 * 14000 is an empty block. Acknowledges: up to 14000 none yet, 14001 done, higher codes errors.
 */
public class TT141xTOBlock implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Together with 0, this code makes isEmptyOrder true; all codes travel in the 2-byte order
	 * field.
	 */
	public static final int EMPTY = 14000;
	public static final int GET = 14011;
	public static final int FOLLOW_UP_GET = 14012;
	public static final int RACK_CLEARANCE = 14013;
	public static final int TRANSFER_CLEARANCE = 14014;
	public static final int PUT = 14021;
	public static final int FOLLOW_UP_PUT = 14022;
	public static final int FORK_CLEARANCE = 14023;
	public static final int POSITIONING = 14031;
	public static final int FOLLOW_UP_POSITIONING = 14032;
	public static final int SWITCH_TO_ROAMING = 14033;
	public static final int SWITCH_TO_STORAGE = 14035;
	public static final int SWITCH_TO_SFA_ROAMING = 14037;
	public static final int REFERENCE_RUN = 14041;

	/** the telegram holding this block; not on the wire */
	protected TT141x parent;

	/**
	 * Declaration order differs from wire order; only the sequence in toHex and fromHex sets the
	 * layout, and those two must stay in step.
	 */
	protected int order;
	protected int acknowledge;
	protected int tuAmount;
	protected int minChargeState;
	protected int reserve;
	protected int acknowledgeExtensions2;
	protected int currentChargeLevelAfter;
	protected int aisle;
	protected int accessLevel;
	protected int driveLevel;
	protected int x;
	protected int y;
	protected int z;
	protected int side;
	protected int depth;
	protected int srm;
	protected int lsd;
	protected int place;
	protected int gripperWidth;
	protected int externLocType;
	protected int connectingAisle;
	/**
	 * Each array holds the flags of a 1-byte field, written with insertBitsIntoHex and read back
	 * in place with extractBitsFromHex.
	 */
	protected boolean[] orderExtensions1 = new boolean[8];
	protected boolean[] orderExtensions2 = new boolean[8];
	protected boolean[] acknowledgeExtensions1 = new boolean[8];
	/**
	 * Sized only in the constructor; fromHex fills the existing entries and never resizes the
	 * array, whatever tuAmount says.
	 */
	protected TT141xTUBlock[] tuBlocks;

	/**
	 * a block with a single TU block
	 */
	public TT141xTOBlock() {
		// With a null parent the other constructor creates exactly one TU block.
		this(null);
	}

	/**
	 * a block with as many TU blocks as the parent telegram defines (one without parent)
	 */
	public TT141xTOBlock(TT141x parent) {
		this.parent = parent;
		// Calls the parent's getNumberOfTUBlocks from inside this constructor, which is why TT141x
		// needs it to return a constant; TT1411 and TT1413 create their blocks in their own
		// constructors after super().
		tuBlocks = new TT141xTUBlock[parent == null ? 1 : parent.getNumberOfTUBlocks()];
		for(int i = 0; i < tuBlocks.length; i++) {
			// createTUBlock is a virtual call made during construction, so an override runs before
			// the subclass's own fields are set; TT1411TOBlock's override uses none.
			tuBlocks[i] = createTUBlock();
		}
	}

	/**
	 * Overridden by TT1411TOBlock to return TT1411TUBlock, so a 1411 block writes and reads its TU
	 * blocks with that type.
	 */
	protected TT141xTUBlock createTUBlock() {
		return new TT141xTUBlock();
	}

	public String toHex() {
		// Starts empty, so the result holds only this block; the widths below must match the
		// offsets in fromHex, e.g. x takes 4 bytes at offset 8 and y starts at 12.
		String str = "";
		str = NGKPTelegram.insertIntIntoHex(str, aisle, 2);
		str = NGKPTelegram.insertIntIntoHex(str, connectingAisle, 2);
		str = NGKPTelegram.insertIntIntoHex(str, accessLevel, 2);
		str = NGKPTelegram.insertIntIntoHex(str, driveLevel, 2);
		str = NGKPTelegram.insertIntIntoHex(str, x, 4);
		str = NGKPTelegram.insertIntIntoHex(str, y, 2);
		str = NGKPTelegram.insertIntIntoHex(str, z, 4);
		str = NGKPTelegram.insertIntIntoHex(str, side, 2);
		str = NGKPTelegram.insertIntIntoHex(str, depth, 2);
		str = NGKPTelegram.insertIntIntoHex(str, srm, 4);
		str = NGKPTelegram.insertIntIntoHex(str, lsd, 2);
		str = NGKPTelegram.insertIntIntoHex(str, place, 2);
		str = NGKPTelegram.insertIntIntoHex(str, gripperWidth, 2);
		str = NGKPTelegram.insertIntIntoHex(str, externLocType, 2);
		str = NGKPTelegram.insertIntIntoHex(str, tuAmount, 2);
		str = NGKPTelegram.insertIntIntoHex(str, order, 2);
		str = NGKPTelegram.insertBitsIntoHex(str, orderExtensions1, 1);
		str = NGKPTelegram.insertBitsIntoHex(str, orderExtensions2, 1);
		str = NGKPTelegram.insertIntIntoHex(str, minChargeState, 2);
		str = NGKPTelegram.insertIntIntoHex(str, reserve, 2);
		str = NGKPTelegram.insertIntIntoHex(str, acknowledge, 2);
		str = NGKPTelegram.insertBitsIntoHex(str, acknowledgeExtensions1, 1);
		// Unlike acknowledgeExtensions1, this byte is kept as a plain int, not as flags.
		str = NGKPTelegram.insertIntIntoHex(str, acknowledgeExtensions2, 1);
		str = NGKPTelegram.insertIntIntoHex(str, currentChargeLevelAfter, 2);
		// TU blocks follow the 50 fixed bytes in array order, matching the read order in fromHex.
		for(TT141xTUBlock tu : tuBlocks) {
			str += tu.toHex();
		}
		return str;
	}

	/**
	 * reads the block starting at the given byte offset and returns the offset behind it
	 */
	public int fromHex(String hex, int offset) {
		// Offsets are relative to the block start and follow the widths used in toHex.
		aisle = NGKPTelegram.extractIntFromHex(hex, offset, 2);
		connectingAisle = NGKPTelegram.extractIntFromHex(hex, offset + 2, 2);
		accessLevel = NGKPTelegram.extractIntFromHex(hex, offset + 4, 2);
		driveLevel = NGKPTelegram.extractIntFromHex(hex, offset + 6, 2);
		x = NGKPTelegram.extractIntFromHex(hex, offset + 8, 4);
		y = NGKPTelegram.extractIntFromHex(hex, offset + 12, 2);
		z = NGKPTelegram.extractIntFromHex(hex, offset + 14, 4);
		side = NGKPTelegram.extractIntFromHex(hex, offset + 18, 2);
		depth = NGKPTelegram.extractIntFromHex(hex, offset + 20, 2);
		srm = NGKPTelegram.extractIntFromHex(hex, offset + 22, 4);
		lsd = NGKPTelegram.extractIntFromHex(hex, offset + 26, 2);
		place = NGKPTelegram.extractIntFromHex(hex, offset + 28, 2);
		gripperWidth = NGKPTelegram.extractIntFromHex(hex, offset + 30, 2);
		externLocType = NGKPTelegram.extractIntFromHex(hex, offset + 32, 2);
		tuAmount = NGKPTelegram.extractIntFromHex(hex, offset + 34, 2);
		order = NGKPTelegram.extractIntFromHex(hex, offset + 36, 2);
		NGKPTelegram.extractBitsFromHex(hex, orderExtensions1, offset + 38, 1);
		NGKPTelegram.extractBitsFromHex(hex, orderExtensions2, offset + 39, 1);
		minChargeState = NGKPTelegram.extractIntFromHex(hex, offset + 40, 2);
		reserve = NGKPTelegram.extractIntFromHex(hex, offset + 42, 2);
		acknowledge = NGKPTelegram.extractIntFromHex(hex, offset + 44, 2);
		NGKPTelegram.extractBitsFromHex(hex, acknowledgeExtensions1, offset + 46, 1);
		acknowledgeExtensions2 = NGKPTelegram.extractIntFromHex(hex, offset + 47, 1);
		currentChargeLevelAfter = NGKPTelegram.extractIntFromHex(hex, offset + 48, 2);
		// 50 is the size of the fixed part: a first TT1411 block starting at 18 has its TU blocks
		// from 68; a TT1413 block at 14 has them from 64.
		offset += 50;
		for(TT141xTUBlock tu : tuBlocks) {
			offset = tu.fromHex(hex, offset);
		}
		// The offset past the last TU block, which the telegram passes to the next TO block as its
		// start.
		return offset;
	}

	public String fieldsToString(int index) {
		// index is the 1-based block number from the telegram, so the first block's fields print
		// as "order[1]=...".
		String i = "[" + index + "]";
		String s = " order" + i + "=" + order + ", acknowledge" + i + "=" + acknowledge + ", tuAmount" + i + "=" + tuAmount
				+ ", orderExtensions1" + i + "=" + NGKPTelegram.bitsToString(orderExtensions1)
				+ ", orderExtensions2" + i + "=" + NGKPTelegram.bitsToString(orderExtensions2)
				+ ", minChargeState" + i + "=" + minChargeState + ", reserve" + i + "=" + reserve
				+ ", acknowledgeExtensions1" + i + "=" + NGKPTelegram.bitsToString(acknowledgeExtensions1)
				+ ", acknowledgeExtensions2" + i + "=" + acknowledgeExtensions2
				+ ", currentChargeLevelAfter" + i + "=" + currentChargeLevelAfter
				+ ", aisle" + i + "=" + aisle + ", connectingAisle" + i + "=" + connectingAisle
				+ ", accessLevel" + i + "=" + accessLevel + ", driveLevel" + i + "=" + driveLevel
				+ ", x" + i + "=" + x + ", y" + i + "=" + y + ", z" + i + "=" + z + ", side" + i + "=" + side
				+ ", depth" + i + "=" + depth + ", srm" + i + "=" + srm + ", lsd" + i + "=" + lsd + ", place" + i + "=" + place
				+ ", gripperWidth" + i + "=" + gripperWidth + ", externLocType" + i + "=" + externLocType + ",";
		// Each TU block gets the TO block index and its own 1-based position, so nested fields can
		// be told apart.
		for(int j = 0; j < tuBlocks.length; j++) {
			s += tuBlocks[j].fieldsToString(index, j + 1);
		}
		return s;
	}

	/* ---------------- order predicates ---------------- */

	public boolean isEmptyOrder() {
		// 0 counts as empty too, since a block that has not been set or read keeps the int default
		// 0 in order.
		return order == 0 || order == EMPTY;
	}

	public boolean hasOrder() {
		return !isEmptyOrder();
	}

	public boolean isGetOrder() {
		// Plain and follow-up variants both count, so callers don't have to handle follow-ups
		// apart.
		return order == GET || order == FOLLOW_UP_GET;
	}

	public boolean isPutOrder() {
		return order == PUT || order == FOLLOW_UP_PUT;
	}

	/**
	 * True only for the four GET and PUT codes; clearance, positioning and roaming codes are not
	 * transport orders here.
	 */
	public boolean isTransportOrder() {
		return isGetOrder() || isPutOrder();
	}

	public boolean isPositioningOrder() {
		return order == POSITIONING || order == FOLLOW_UP_POSITIONING;
	}

	/**
	 * Covers the three follow-up codes 14012, 14022 and 14032, whatever kind of movement they
	 * belong to.
	 */
	public boolean isFollowUpOrder() {
		return order == FOLLOW_UP_GET || order == FOLLOW_UP_PUT || order == FOLLOW_UP_POSITIONING;
	}

	public boolean isForkClearanceOrder() {
		return order == FORK_CLEARANCE;
	}

	public boolean isRackClearanceOrder() {
		return order == RACK_CLEARANCE;
	}

	public boolean isTransferClearanceOrder() {
		return order == TRANSFER_CLEARANCE;
	}

	/**
	 * True for 14013, 14014 and 14023.
	 */
	public boolean isClearanceOrder() {
		return isForkClearanceOrder() || isRackClearanceOrder() || isTransferClearanceOrder();
	}

	public boolean isReferenceRunOrder() {
		return order == REFERENCE_RUN;
	}

	public boolean isSwitchToRoamingOrder() {
		return order == SWITCH_TO_ROAMING;
	}

	public boolean isSwitchToSfaRoamingOrder() {
		return order == SWITCH_TO_SFA_ROAMING;
	}

	public boolean isSwitchToStorageOrder() {
		return order == SWITCH_TO_STORAGE;
	}

	public boolean isRoamingOrder() {
		// The switch to storage (14035) counts as a roaming order as well, next to the two roaming
		// switches.
		return isSwitchToRoamingOrder() || isSwitchToSfaRoamingOrder() || isSwitchToStorageOrder();
	}

	/**
	 * @param extension 1 or 2 (orderExtensions1 or orderExtensions2)
	 * @param bit 0..7
	 */
	public boolean getOrderExtensionBit(int extension, int bit) {
		// Any extension other than 1 selects orderExtensions2; a bit outside the array range
		// throws ArrayIndexOutOfBoundsException.
		return (extension == 1 ? orderExtensions1 : orderExtensions2)[bit];
	}

	public void setOrderExtensionBit(int extension, int bit, boolean value) {
		(extension == 1 ? orderExtensions1 : orderExtensions2)[bit] = value;
	}

	/**
	 * sets the version of the telegram holding this block (the block layout follows it)
	 */
	public void setVersion(int version) {
		// The version lives in the parent telegram; a block without a parent ignores the call.
		if(parent != null) parent.setVersion(version);
	}

	/* ---------------- getters and setters ---------------- */

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		// No check against the code constants; any value is stored and written as is.
		this.order = order;
	}

	public int getAcknowledge() {
		return acknowledge;
	}

	public void setAcknowledge(int acknowledge) {
		this.acknowledge = acknowledge;
	}

	public int getTuAmount() {
		return tuAmount;
	}

	public void setTuAmount(int tuAmount) {
		// Written to the wire on its own; it doesn't change how many TU blocks exist or are
		// serialized.
		this.tuAmount = tuAmount;
	}

	public int getMinChargeState() {
		return minChargeState;
	}

	public void setMinChargeState(int minChargeState) {
		this.minChargeState = minChargeState;
	}

	public int getReserve() {
		return reserve;
	}

	public void setReserve(int reserve) {
		this.reserve = reserve;
	}

	public int getAcknowledgeExtensions2() {
		return acknowledgeExtensions2;
	}

	public void setAcknowledgeExtensions2(int acknowledgeExtensions2) {
		this.acknowledgeExtensions2 = acknowledgeExtensions2;
	}

	public int getCurrentChargeLevelAfter() {
		return currentChargeLevelAfter;
	}

	public void setCurrentChargeLevelAfter(int currentChargeLevelAfter) {
		this.currentChargeLevelAfter = currentChargeLevelAfter;
	}

	public int getAisle() {
		return aisle;
	}

	public void setAisle(int aisle) {
		this.aisle = aisle;
	}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	public int getDriveLevel() {
		return driveLevel;
	}

	public void setDriveLevel(int driveLevel) {
		this.driveLevel = driveLevel;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getZ() {
		return z;
	}

	public void setZ(int z) {
		this.z = z;
	}

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getSrm() {
		return srm;
	}

	public void setSrm(int srm) {
		this.srm = srm;
	}

	public int getLsd() {
		return lsd;
	}

	public void setLsd(int lsd) {
		this.lsd = lsd;
	}

	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	public int getGripperWidth() {
		return gripperWidth;
	}

	public void setGripperWidth(int gripperWidth) {
		this.gripperWidth = gripperWidth;
	}

	public int getExternLocType() {
		return externLocType;
	}

	public void setExternLocType(int externLocType) {
		this.externLocType = externLocType;
	}

	public int getConnectingAisle() {
		return connectingAisle;
	}

	public void setConnectingAisle(int connectingAisle) {
		this.connectingAisle = connectingAisle;
	}

	public boolean[] getOrderExtensions1() {
		return orderExtensions1;
	}

	public void setOrderExtensions1(boolean[] orderExtensions1) {
		// Replaces the array that toHex writes and fromHex fills; it needs room for the 8 flags of
		// the byte.
		this.orderExtensions1 = orderExtensions1;
	}

	public boolean[] getOrderExtensions2() {
		return orderExtensions2;
	}

	public void setOrderExtensions2(boolean[] orderExtensions2) {
		this.orderExtensions2 = orderExtensions2;
	}

	public boolean[] getAcknowledgeExtensions1() {
		return acknowledgeExtensions1;
	}

	public void setAcknowledgeExtensions1(boolean[] acknowledgeExtensions1) {
		this.acknowledgeExtensions1 = acknowledgeExtensions1;
	}

	public TT141xTUBlock[] getTuBlocks() {
		return tuBlocks;
	}

	public void setTuBlocks(TT141xTUBlock[] tuBlocks) {
		// Changing the array changes how many TU blocks toHex writes and fromHex reads, and so the
		// telegram's length and every later block's offset.
		this.tuBlocks = tuBlocks;
	}
}
