package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Pallet status request TT0830 (0x033E) from MFS; topic 1 asks for the detailed status of all
 * conveyor units.
 * Layout in bytes: header 0-9, topic 10, statusRequestID 12, content from byte 16 (absolute
 * offsets for setBit/getBit/setInt...), zero-padded to 100 bytes.
 */
public class TT0830 extends NGKPTopicTelegram {

	private static final long serialVersionUID = 1L;

	public TT0830() {
		super();
		this.telegramType = 830;
		this.subType = 0;
		this.version = 0;
	}

	@Override
	public String toHex() {
		// the padding becomes part of the content, so fromHex gives the same content back
		content = rightPad(content, '0', 2 * getContentLength());
		return super.toHex();
	}
}
