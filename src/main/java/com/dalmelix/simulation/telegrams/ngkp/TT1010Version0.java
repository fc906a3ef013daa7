/*
 * Converts SCS transport order 1010 version 0 between its fields and a 100-byte telegram held as a
 * hex string, two characters per byte. toHex reuses the first 10 bytes of the parent NGKPTelegram
 * encoding as the header and appends the body in layout order. fromHex decodes through the parent
 * first and then reads each body field from its fixed byte offset, so both must keep the same
 * offsets and widths. Positions are x/y/s triples, and orderCode decides which of the three order
 * predicates holds.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * SCS transport order 1010, version 0 (new-style header). Layout in bytes, zero-padded to 100:
 * sender(2) receiver(2) type(2) subtype(2) version(2), requestId(4) @10, scsNumber(2) @14,
 * orderCode(2) @16, acknowledgeCode(2) @18, tuBarcode(20) @20, source x/y/s @40, destination
 * x/y/s @46, last x/y/s @52 (2 bytes each).
 * <p>
 * Order codes: 10011 transport, 10012 follow-up, 10101 deletion. Acknowledge codes: 10001 done,
 * 10102 not for this SCS, 10160 plausibility, ... (see SCSTT1010Version0Adapter).
 */
public class TT1010Version0 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	public static final int ORDER_TRANSPORT = 10011;
	public static final int ORDER_FOLLOW_UP = 10012;
	public static final int ORDER_DELETION = 10101;

	/**
	 * The request number of this layout, 4 bytes at 10. It is separate from the inherited
	 * requestID, which fromHex sets to 0.
	 */
	protected int requestId;
	protected int scsNumber;
	protected int orderCode;
	protected int acknowledgeCode;
	protected int sourceX;
	protected int sourceY;
	protected int sourceS;
	protected int destinationX;
	protected int destinationY;
	protected int destinationS;
	protected int lastX;
	protected int lastY;
	protected int lastS;
	protected String tuBarcode = "";

	public TT1010Version0() {
		super();
		this.telegramType = 1010;
		this.subType = 0;
		this.version = 0;
	}

	@Override
	public String toHex() {
		// Keeps only the first 20 hex characters of the parent encoding, which are the 10-byte
		// header; the rest is discarded and rebuilt below.
		String hex = super.toHex().substring(0, 20);
		hex = insertIntIntoHex(hex, requestId, 4);
		hex = insertIntIntoHex(hex, scsNumber, 2);
		hex = insertIntIntoHex(hex, orderCode, 2);
		hex = insertIntIntoHex(hex, acknowledgeCode, 2);
		// The barcode fills bytes 20 to 39, so the position block starts at 40.
		hex = insertStringIntoHex(hex, tuBarcode, 20);
		// Nine 2-byte fields, source, destination and last as x, y, s: 40 + 9 * 2 = 58 bytes
		// written.
		for(int v : new int[] { sourceX, sourceY, sourceS, destinationX, destinationY, destinationS, lastX, lastY, lastS }) {
			hex = insertIntIntoHex(hex, v, 2);
		}
		// Pads to 200 hex characters, so bytes 58 to 99 are '0'.
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		// The parent decode fills the header fields; the lines after it overwrite or clear what
		// does not belong to this layout.
		super.fromHex(hex);
		// The inherited requestID and producerID are cleared to 0, so the request number is held
		// only in requestId, read from byte 10.
		requestID = 0;
		producerID = 0;
		requestId = extractIntFromHex(hex, 10, 4);
		scsNumber = extractIntFromHex(hex, 14, 2);
		orderCode = extractIntFromHex(hex, 16, 2);
		acknowledgeCode = extractIntFromHex(hex, 18, 2);
		// trim drops leading and trailing whitespace of the 20-byte field, so the stored barcode
		// can be shorter than 20 characters.
		tuBarcode = extractStringFromHex(hex, 20, 20).trim();
		sourceX = extractIntFromHex(hex, 40, 2);
		sourceY = extractIntFromHex(hex, 42, 2);
		sourceS = extractIntFromHex(hex, 44, 2);
		destinationX = extractIntFromHex(hex, 46, 2);
		destinationY = extractIntFromHex(hex, 48, 2);
		destinationS = extractIntFromHex(hex, 50, 2);
		lastX = extractIntFromHex(hex, 52, 2);
		lastY = extractIntFromHex(hex, 54, 2);
		lastS = extractIntFromHex(hex, 56, 2);
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString() + " requestId=" + requestId + ", scsNumber=" + scsNumber + ", orderCode=" + orderCode
				+ ", acknowledgeCode=" + acknowledgeCode + ", tuBarcode=" + tuBarcode
				+ ", source=" + sourceX + "/" + sourceY + "/" + sourceS + ", destination=" + destinationX + "/" + destinationY + "/" + destinationS
				+ ", last=" + lastX + "/" + lastY + "/" + lastS;
	}

	public boolean isTransportOrder() {
		// E.g. orderCode 10011 gives true; codes 10012 and 10101 are matched by the next two
		// methods.
		return orderCode == ORDER_TRANSPORT;
	}

	public boolean isFollowupOrder() {
		return orderCode == ORDER_FOLLOW_UP;
	}

	public boolean isDeletionOrder() {
		return orderCode == ORDER_DELETION;
	}

	public String getTuBarcode() {
		return tuBarcode;
	}

	public void setTuBarcode(String tuBarcode) {
		this.tuBarcode = tuBarcode;
	}

	public int getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public int getScsNumber() {
		return scsNumber;
	}

	public void setScsNumber(int scsNumber) {
		this.scsNumber = scsNumber;
	}

	public int getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(int orderCode) {
		this.orderCode = orderCode;
	}

	public int getAcknowledgeCode() {
		return acknowledgeCode;
	}

	public void setAcknowledgeCode(int acknowledgeCode) {
		this.acknowledgeCode = acknowledgeCode;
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

	public int getSourceS() {
		return sourceS;
	}

	public void setSourceS(int sourceS) {
		this.sourceS = sourceS;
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

	public int getDestinationS() {
		return destinationS;
	}

	public void setDestinationS(int destinationS) {
		this.destinationS = destinationS;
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

	public int getLastS() {
		return lastS;
	}

	public void setLastS(int lastS) {
		this.lastS = lastS;
	}
}
