/*
 * Carries the status reply flags as one byte at content byte 16, on top of the topic telegram
 * layout.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Weasel controller status reply 2337 (version 0): NGKPTopicTelegram layout with the status reply
 * flags (bit 0 ready, 3 orders pending, ...) as content byte 16.
 */
public class TT2337 extends NGKPTopicTelegram {

	private static final long serialVersionUID = 1L;

	protected boolean[] statusReplyFlags;

	public TT2337() {
		super();
		this.telegramType = 2337;
		this.subType = 0;
		this.version = 0;
		this.topic = 1;
		this.statusReplyFlags = new boolean[8];
	}

	@Override
	public String toHex() {
		// The flag byte is padded to 168 hex characters (84 bytes), so from byte 16 the telegram
		// reaches 100 bytes.
		content = rightPad(insertBitsIntoHex("", statusReplyFlags, 1), '0', 168);
		return super.toHex();
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		// Read after super.fromHex, from absolute byte 16.
		statusReplyFlags = extractBitsFromHex(hex, new boolean[8], 16, 1);
	}

	@Override
	public String fieldsToString() {
		return super.fieldsToString() + ", statusReplyFlags=" + bitsToString(statusReplyFlags);
	}

	public boolean[] getStatusReplyFlags() {
		return statusReplyFlags;
	}

	public void setStatusReplyFlags(boolean[] statusReplyFlags) {
		this.statusReplyFlags = statusReplyFlags;
	}
}
