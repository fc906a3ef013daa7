package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Common base of the pallet transport telegrams TT0810, TT0811 and TT0819. They share the 10-byte
 * header sender(2) receiver(2) type(2) subtype(2) version(2); every telegram is padded to at least
 * 100 bytes.
 */
public abstract class TT081x extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	/** Telegram length in bytes that the padding fills up to. */
	public static final int TELEGRAM_LENGTH = 100;
	/** Number of destination slots (unit/position pairs) of an order. */
	public static final int DESTINATIONS = 5;

	/** Order codes sent by MFS. */
	public static final int ORDER_TRANSPORT_NEW = 8001;
	public static final int ORDER_TRANSPORT_APPEND = 8002;
	public static final int ORDER_TRANSPORT_OVERWRITE = 8003;
	public static final int ORDER_TRANSPORT_DELETE = 8004;
	public static final int ORDER_TRANSPORT_REQUEST = 8005;
	/** Creates a TU at the current position (feeder); pallet creators handle it. */
	public static final int ORDER_FEEDER = 8015;
	/** MFS rejects an NTOP request (8201/8202/8204); the reason is in the acknowledge. */
	public static final int ORDER_NTOP_REJECT = 8210;
	public static final int NTOP_REASON_NOK_NOT_REACHABLE = 8211;
	public static final int NTOP_REASON_INVALID_CURRENT_POSITION = 8212;
	public static final int NTOP_REASON_DEST_NOT_REACHABLE = 8213;
	public static final int NTOP_REASON_UNKNOWN_TU_ID = 8214;
	public static final int NTOP_REASON_DUPLICATE_TU_ID = 8215;

	public TT081x() {
		super();
		this.senderID = 0;
		this.receiverID = 0;
		this.subType = 0;
		this.version = 0;
	}

	/**
	 * @return the 10-byte header as hex
	 */
	protected String headerToHex() {
		String hex = "";
		hex = insertIntIntoHex(hex, senderID, 2);
		hex = insertIntIntoHex(hex, receiverID, 2);
		hex = insertIntIntoHex(hex, telegramType, 2);
		hex = insertIntIntoHex(hex, subType, 2);
		hex = insertIntIntoHex(hex, version, 2);
		return hex;
	}

	/**
	 * Reads the 10-byte header written by headerToHex.
	 */
	protected void headerFromHex(String hex) {
		senderID = extractIntFromHex(hex, 0, 2);
		receiverID = extractIntFromHex(hex, 2, 2);
		telegramType = extractIntFromHex(hex, 4, 2);
		subType = extractIntFromHex(hex, 6, 2);
		version = extractIntFromHex(hex, 8, 2);
	}

	/**
	 * @return "system/unit/position", the id format conveyors are registered under
	 */
	protected static String toID(int system, int unit, int position) {
		return system + "/" + unit + "/" + position;
	}

	/**
	 * Number of leading destination slots in use; a slot is in use when its unit is not 0.
	 */
	protected static int countDestinations(int[] units) {
		int count = 0;
		while (count < units.length && units[count] != 0) {
			count++;
		}
		return count;
	}

	/**
	 * Drops the first destination; the others move up one slot and the last slot is cleared.
	 */
	protected static void removeFirst(int[] units, int[] positions) {
		for (int i = 0; i < units.length - 1; i++) {
			units[i] = units[i + 1];
			positions[i] = positions[i + 1];
		}
		units[units.length - 1] = 0;
		positions[positions.length - 1] = 0;
	}

	/**
	 * Appends the used slots of the given destinations after the used slots of the target;
	 * destinations that do not fit are dropped.
	 */
	protected static void append(int[] units, int[] positions, int[] newUnits, int[] newPositions) {
		int index = countDestinations(units);
		for (int i = 0; newUnits != null && i < newUnits.length && newUnits[i] != 0 && index < units.length; i++) {
			units[index] = newUnits[i];
			positions[index] = newPositions[i];
			index++;
		}
	}

	/**
	 * @return 8 bits read from the given byte
	 */
	protected static boolean[] extractBits(String hex, int offset) {
		boolean[] bits = new boolean[8];
		extractBitsFromHex(hex, bits, offset, 1);
		return bits;
	}
}
