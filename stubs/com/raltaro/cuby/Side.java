// Stand-in for the outside library com.raltaro.cuby (not served by any registry): side of an aisle.
package com.raltaro.cuby;

public enum Side {
	ONE(1), TWO(2);

	private final int code;

	Side(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** Null for any code other than 1 or 2. */
	public static Side forCode(int code) {
		for (Side s : values()) {
			if (s.code == code) {
				return s;
			}
		}
		return null;
	}
}
