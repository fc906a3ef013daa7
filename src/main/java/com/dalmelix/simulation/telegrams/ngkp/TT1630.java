package com.dalmelix.simulation.telegrams.ngkp;

/**
 * EMS status request TT1630 (0x065E) from MFS. Topic 1: request flags at byte 16 (bit 0 all
 * status topics, bit 1 one vehicle), request details (vehicle number, 0 = control status) at byte
 * 17.
 * Layout in bytes: header 0-9, topic 10, statusRequestID 12, content from byte 16 (absolute
 * offsets for setBit/getBit/setInt...), zero-padded to 100 bytes.
 */
public class TT1630 extends NGKPTopicTelegram {

	private static final long serialVersionUID = 1L;

	public TT1630() {
		super();
		this.telegramType = 1630;
		this.subType = 0;
		this.version = 0;
	}

	@Override
	public String toHex() {
		// the padding becomes part of the content, so fromHex gives the same content back
		content = rightPad(content, '0', 2 * getContentLength());
		return super.toHex();
	}

	public int getStatusRequestID() {
		return statusRequestId;
	}

	public void setStatusRequestID(int statusRequestID) {
		this.statusRequestId = statusRequestID;
	}

	/** @return the request flags of content byte 16 (a copy) */
	public boolean[] getRequestFlags() {
		boolean[] flags = new boolean[8];
		for (int bit = 0; bit < 8; bit++) {
			flags[bit] = getBit(16, bit);
		}
		return flags;
	}

	public void setRequestFlags(boolean[] requestFlags) {
		for (int bit = 0; bit < 8; bit++) {
			setBit(requestFlags != null && bit < requestFlags.length && requestFlags[bit], 16, bit);
		}
	}

	public int getRequestDetails() {
		return getInt2Byte(17);
	}

	public void setRequestDetails(int requestDetails) {
		setInt2Byte(requestDetails, 17);
	}
}
