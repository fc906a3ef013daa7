package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Telegram 1533 in version 1; same layout as {@link TT1533}.
 */
public class TT1533Version1 extends TT1533 {

	private static final long serialVersionUID = 1L;

	public TT1533Version1() {
		super();
		this.version = 1;
	}
}
