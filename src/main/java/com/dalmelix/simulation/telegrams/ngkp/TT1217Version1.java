package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Case conveyor status telegram TT1217 (0x04C1) in version 1. Layout in bytes: header 0-9, topic
 * 10, statusRequestID 12, content from byte 16, zero-padded to 100 bytes.
 */
public class TT1217Version1 extends NGKPTopicTelegram {

	private static final long serialVersionUID = 1L;

	public TT1217Version1() {
		super();
		this.telegramType = 1217; // 0x04C1
		this.subType = 0;
		this.version = 1;
	}

	@Override
	public String toHex() {
		// the padding becomes part of the content, so fromHex gives the same content back
		content = rightPad(content, '0', 2 * getContentLength());
		return super.toHex();
	}
}
