// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.internal.nio.protocol;

/**
 * Reasons to refuse a received frame. The code is sent in nacks of protocols that have them.
 */
public enum ProtocolError {
	INVALID_TELEGRAM(1),
	WRONG_ADDRESS(2),
	WRONG_DIRECTION(3),
	DUPLICATE_TELEGRAM(4),
	NOT_HANDLED(5);

	private final int code;

	ProtocolError(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
