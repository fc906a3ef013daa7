package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Pallet status reply TT0833 (0x0341); topic 1 holds the ready/fire alert bits at byte 16 and one
 * enabled bit per conveyor unit from byte 18 (unit n: byte 18 + n / 8, bit n % 8).
 * Layout in bytes: header 0-9, topic 10, statusRequestID 12, content from byte 16 (absolute
 * offsets for setBit/getBit/setInt...), zero-padded to 100 bytes.
 */
public class TT0833 extends NGKPTopicTelegram {

	private static final long serialVersionUID = 1L;

	public TT0833() {
		super();
		this.telegramType = 833;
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
