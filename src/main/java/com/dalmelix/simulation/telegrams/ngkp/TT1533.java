package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Pallet conveyor status reply TT1533 (0x05FD); topic 1 holds the valid bit at byte 16 and one OK
 * bit per conveyor unit from byte 18.
 * Layout in bytes: header 0-9, topic 10, statusRequestID 12, content from byte 16 (absolute
 * offsets for setBit/getBit/setInt...), zero-padded to 100 bytes.
 */
public class TT1533 extends NGKPTopicTelegram {

	private static final long serialVersionUID = 1L;

	public TT1533() {
		super();
		this.telegramType = 1533;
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
}
