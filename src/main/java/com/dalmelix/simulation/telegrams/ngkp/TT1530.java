package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Pallet conveyor status request TT1530 (0x05FA) from MFS; topic 1 status request, topic 4
 * settings of special devices.
 * Layout in bytes: header 0-9, topic 10, statusRequestID 12, content from byte 16 (absolute
 * offsets for setBit/getBit/setInt...), zero-padded to 100 bytes.
 */
public class TT1530 extends NGKPTopicTelegram {

	private static final long serialVersionUID = 1L;

	public TT1530() {
		super();
		this.telegramType = 1530;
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
