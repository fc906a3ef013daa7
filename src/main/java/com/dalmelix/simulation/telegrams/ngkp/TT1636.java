package com.dalmelix.simulation.telegrams.ngkp;

/**
 * EMS status reply TT1636 (0x0664). Layout in bytes: header 0-9, topic 10, statusRequestID 12,
 * content from byte 16, zero-padded to at least 100 bytes.
 */
public class TT1636 extends NGKPTopicTelegram {

	private static final long serialVersionUID = 1L;

	public TT1636() {
		super();
		this.telegramType = 1636;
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
