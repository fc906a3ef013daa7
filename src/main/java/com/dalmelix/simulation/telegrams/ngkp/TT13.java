package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Bin transport telegram TT13 (old style): transport orders from MFS and scan/completion reports
 * to MFS. Layout in bytes: sender(1) receiver(1) type(1) producer(1), then 8 stripes of
 * {@link TT13Stripe#LENGTH} bytes each. A chain of stripes ('+' telegram detail) carries data that
 * does not fit one stripe, e.g. long barcodes.
 */
public class TT13 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	/** Stripes per telegram. */
	public static final int STRIPES = 8;

	protected TT13Stripe[] stripes;

	public TT13() {
		super();
		this.telegramType = 13;
		this.stripes = new TT13Stripe[STRIPES];
		for (int i = 0; i < STRIPES; i++) {
			stripes[i] = new TT13Stripe();
		}
	}

	@Override
	public String fieldsToString() {
		String s = "senderID=" + senderID + ", receiverID=" + receiverID + ", telegramType=" + telegramType
				+ ", producerID=" + producerID + ",";
		for (int i = 0; i < stripes.length; i++) {
			s += stripes[i].fieldsToString(i + 1);
		}
		return s;
	}

	@Override
	public String toHex() {
		String hex = "";
		hex = insertIntIntoHex(hex, senderID, 1);
		hex = insertIntIntoHex(hex, receiverID, 1);
		hex = insertIntIntoHex(hex, telegramType, 1);
		hex = insertIntIntoHex(hex, producerID, 1);
		for (int i = 0; i < STRIPES; i++) {
			hex += (stripes[i] != null ? stripes[i] : new TT13Stripe()).toHex();
		}
		return hex;
	}

	@Override
	public void fromHex(String hex) {
		senderID = extractIntFromHex(hex, 0, 1);
		receiverID = extractIntFromHex(hex, 1, 1);
		telegramType = extractIntFromHex(hex, 2, 1);
		producerID = extractIntFromHex(hex, 3, 1);
		int offset = 4;
		for (int i = 0; i < STRIPES; i++) {
			stripes[i] = new TT13Stripe();
			offset = stripes[i].fromHex(hex, offset);
		}
	}

	public TT13Stripe[] getStripes() {
		return stripes;
	}

	public void setStripes(TT13Stripe[] stripes) {
		this.stripes = stripes;
	}
}
