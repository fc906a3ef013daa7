/*
 * Encodes and decodes the old-style TT34 reply as a fixed sequence of fields with no free content
 * area. toHex appends each field in wire order and pads the result to 200 hex characters. fromHex
 * reads every field back at absolute byte offsets, which must stay in step with that append order.
 * The bit groups are held as two-row boolean arrays, one row per wire byte, and orderInfo holds
 * twelve ids after fromHex. The getters hand out the stored arrays themselves, so changing them
 * alters what the next toHex writes.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.util.Arrays;

/**
 * SRM status reply TT34 (old style). Layout in bytes: sender(1) receiver(1) type(1) producer(1)
 * srmNo(2) requestID(2) (srmNo first, so that ConnectorNGKP never takes the request id for a
 * new-style type), systemStatus 2 bytes (systemStatus[byte][bit]), activities 2 bytes
 * (activities[byte][bit]), numberOfOrders(2) aisle(2) xCoordinate(2) yCoordinate(2)
 * zCoordinate(2), current pallet type of forks 1-4 (2 each), orderInfo 12 request ids (4 each:
 * active orders, storage pool, retrieval pool), zero padding up to 100.
 */
public class TT34 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	/** Number of request ids in orderInfo. */
	public static final int ORDER_INFOS = 12;

	/**
	 * Written as 2 bytes at byte 4, ahead of requestID at byte 6; toHex and fromHex must keep
	 * these two in the same order.
	 */
	protected int srmNo;
	/**
	 * Two rows of 8 bits: row 0 goes out as wire byte 8 and row 1 as byte 9. toHex reads exactly
	 * rows 0 and 1, so an array passed to setSystemStatus needs at least two rows.
	 */
	protected boolean[][] systemStatus;
	/**
	 * Same shape as systemStatus, written as bytes 10 and 11.
	 */
	protected boolean[][] activities;
	protected int numberOfOrders;
	protected int aisle;
	protected int xCoordinate;
	protected int yCoordinate;
	protected int zCoordinate;
	protected int currentPalletTypeFork1;
	protected int currentPalletTypeFork2;
	protected int currentPalletTypeFork3;
	protected int currentPalletTypeFork4;
	/**
	 * Request ids of 4 bytes each from byte 30. Twelve ids fill bytes 30 to 77, leaving 22 zero
	 * bytes up to byte 100.
	 */
	protected int[] orderInfo;

	/**
	 * Allocates the arrays in the shape toHex expects, so a fresh telegram encodes with all status
	 * bits false and all order ids 0.
	 */
	public TT34() {
		super();
		this.telegramType = 34;
		this.systemStatus = new boolean[2][8];
		this.activities = new boolean[2][8];
		this.orderInfo = new int[ORDER_INFOS];
	}

	@Override
	public String fieldsToString() {
		return "senderID=" + senderID + ", receiverID=" + receiverID + ", telegramType=" + telegramType
				+ ", producerID=" + producerID + ", requestID=" + requestID + ", srmNo=" + srmNo
				+ ", systemStatus=" + bitsToString(systemStatus[0]) + "/" + bitsToString(systemStatus[1])
				+ ", activities=" + bitsToString(activities[0]) + "/" + bitsToString(activities[1])
				+ ", numberOfOrders=" + numberOfOrders + ", aisle=" + aisle
				+ ", x=" + xCoordinate + ", y=" + yCoordinate + ", z=" + zCoordinate
				+ ", palletTypes=" + currentPalletTypeFork1 + "/" + currentPalletTypeFork2 + "/"
				+ currentPalletTypeFork3 + "/" + currentPalletTypeFork4
				+ ", orderInfo=" + Arrays.toString(orderInfo) + ",";
	}

	/**
	 * Builds the string by appending, so each field's byte offset is the sum of the widths before
	 * it. For example, 8 header bytes, 4 bit bytes and nine 2-byte values end at byte 30 (8+4+18),
	 * where orderInfo starts.
	 */
	@Override
	public String toHex() {
		String hex = "";
		hex = insertIntIntoHex(hex, senderID, 1);
		hex = insertIntIntoHex(hex, receiverID, 1);
		hex = insertIntIntoHex(hex, telegramType, 1);
		hex = insertIntIntoHex(hex, producerID, 1);
		hex = insertIntIntoHex(hex, srmNo, 2);
		hex = insertIntIntoHex(hex, requestID, 2);
		hex = insertBitsIntoHex(hex, systemStatus[0], 1);
		hex = insertBitsIntoHex(hex, systemStatus[1], 1);
		hex = insertBitsIntoHex(hex, activities[0], 1);
		hex = insertBitsIntoHex(hex, activities[1], 1);
		hex = insertIntIntoHex(hex, numberOfOrders, 2);
		hex = insertIntIntoHex(hex, aisle, 2);
		hex = insertIntIntoHex(hex, xCoordinate, 2);
		hex = insertIntIntoHex(hex, yCoordinate, 2);
		hex = insertIntIntoHex(hex, zCoordinate, 2);
		hex = insertIntIntoHex(hex, currentPalletTypeFork1, 2);
		hex = insertIntIntoHex(hex, currentPalletTypeFork2, 2);
		hex = insertIntIntoHex(hex, currentPalletTypeFork3, 2);
		hex = insertIntIntoHex(hex, currentPalletTypeFork4, 2);
		// If orderInfo is shorter than twelve, the missing entries are written as 0. Entries past
		// the twelfth are dropped, so the wire length stays fixed.
		for (int i = 0; i < ORDER_INFOS; i++) {
			hex = insertIntIntoHex(hex, i < orderInfo.length ? orderInfo[i] : 0, 4);
		}
		// 200 hex characters make the 100-byte telegram.
		return rightPad(hex, '0', 200);
	}

	/**
	 * Reads at fixed offsets without checking the string's length, so these offsets must match
	 * toHex. The arrays are replaced rather than filled in place, so arrays taken earlier from the
	 * getters keep their old values.
	 */
	@Override
	public void fromHex(String hex) {
		senderID = extractIntFromHex(hex, 0, 1);
		receiverID = extractIntFromHex(hex, 1, 1);
		telegramType = extractIntFromHex(hex, 2, 1);
		producerID = extractIntFromHex(hex, 3, 1);
		srmNo = extractIntFromHex(hex, 4, 2);
		requestID = extractIntFromHex(hex, 6, 2);
		systemStatus = new boolean[2][8];
		activities = new boolean[2][8];
		extractBitsFromHex(hex, systemStatus[0], 8, 1);
		extractBitsFromHex(hex, systemStatus[1], 9, 1);
		extractBitsFromHex(hex, activities[0], 10, 1);
		extractBitsFromHex(hex, activities[1], 11, 1);
		numberOfOrders = extractIntFromHex(hex, 12, 2);
		aisle = extractIntFromHex(hex, 14, 2);
		xCoordinate = extractIntFromHex(hex, 16, 2);
		yCoordinate = extractIntFromHex(hex, 18, 2);
		zCoordinate = extractIntFromHex(hex, 20, 2);
		currentPalletTypeFork1 = extractIntFromHex(hex, 22, 2);
		currentPalletTypeFork2 = extractIntFromHex(hex, 24, 2);
		currentPalletTypeFork3 = extractIntFromHex(hex, 26, 2);
		currentPalletTypeFork4 = extractIntFromHex(hex, 28, 2);
		orderInfo = new int[ORDER_INFOS];
		for (int i = 0; i < ORDER_INFOS; i++) {
			// Id i starts at byte 30 + 4i; for example, id 11 starts at byte 74 and ends at 77.
			orderInfo[i] = extractIntFromHex(hex, 30 + 4 * i, 4);
		}
	}

	public int getSrmNo() {
		return srmNo;
	}

	public void setSrmNo(int srmNo) {
		this.srmNo = srmNo;
	}

	/**
	 * Returns the stored array, not a copy.
	 */
	public boolean[][] getSystemStatus() {
		return systemStatus;
	}

	public void setSystemStatus(boolean[][] systemStatus) {
		this.systemStatus = systemStatus;
	}

	public boolean[][] getActivities() {
		return activities;
	}

	public void setActivities(boolean[][] activities) {
		this.activities = activities;
	}

	public int getNumberOfOrders() {
		return numberOfOrders;
	}

	public void setNumberOfOrders(int numberOfOrders) {
		this.numberOfOrders = numberOfOrders;
	}

	public int getAisle() {
		return aisle;
	}

	public void setAisle(int aisle) {
		this.aisle = aisle;
	}

	public int getxCoordinate() {
		return xCoordinate;
	}

	public void setxCoordinate(int xCoordinate) {
		this.xCoordinate = xCoordinate;
	}

	public int getyCoordinate() {
		return yCoordinate;
	}

	public void setyCoordinate(int yCoordinate) {
		this.yCoordinate = yCoordinate;
	}

	public int getzCoordinate() {
		return zCoordinate;
	}

	public void setzCoordinate(int zCoordinate) {
		this.zCoordinate = zCoordinate;
	}

	public int getCurrentPalletTypeFork1() {
		return currentPalletTypeFork1;
	}

	public void setCurrentPalletTypeFork1(int currentPalletTypeFork1) {
		this.currentPalletTypeFork1 = currentPalletTypeFork1;
	}

	public int getCurrentPalletTypeFork2() {
		return currentPalletTypeFork2;
	}

	public void setCurrentPalletTypeFork2(int currentPalletTypeFork2) {
		this.currentPalletTypeFork2 = currentPalletTypeFork2;
	}

	public int getCurrentPalletTypeFork3() {
		return currentPalletTypeFork3;
	}

	public void setCurrentPalletTypeFork3(int currentPalletTypeFork3) {
		this.currentPalletTypeFork3 = currentPalletTypeFork3;
	}

	public int getCurrentPalletTypeFork4() {
		return currentPalletTypeFork4;
	}

	public void setCurrentPalletTypeFork4(int currentPalletTypeFork4) {
		this.currentPalletTypeFork4 = currentPalletTypeFork4;
	}

	public int[] getOrderInfo() {
		return orderInfo;
	}

	public void setOrderInfo(int[] orderInfo) {
		this.orderInfo = orderInfo;
	}
}
