/*
 * Keeps a single internal error code, 0 when none is set, and translates it into a TT141x telegram
 * error code.
 */
package com.dalmelix.simulation.entities;

public class AbstractErrorCode {

	/**
	 * Negative codes for wrong location parts; setErrorCode accepts any int, not only these.
	 */
	public static final int WRONG_X = -10;
	public static final int WRONG_Y = -11;
	public static final int WRONG_DEPTH = -12;
	public static final int WRONG_SIDE = -13;
	public static final int WRONG_AISLE = -14;
	public static final int WRONG_Z = -15;

	private int errorCode = 0;

	public void setErrorCode(int ec) {
		this.errorCode = ec;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void clear() {
		errorCode = 0;
	}

	/**
	 * Maps the internal error code to the TT141x telegram error code.
	 */
	public int getTT141xErrorCode() {
		// WRONG_SIDE maps to 14124 and WRONG_DEPTH to 14125; any other value, including 0 after
		// clear, falls to 14160.
		switch (errorCode) {
		case WRONG_X:
			return 14122;
		case WRONG_Y:
			return 14123;
		case WRONG_DEPTH:
			return 14125;
		case WRONG_SIDE:
			return 14124;
		case WRONG_AISLE:
			return 14121;
		case WRONG_Z:
			return 14137;
		default:
			return 14160;
		}
	}

}
