package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Telegram 1530 in version 1; same layout as {@link TT1530}.
 */
public class TT1530Version1 extends TT1530 {

	private static final long serialVersionUID = 1L;

	public TT1530Version1() {
		super();
		this.version = 1;
	}
}
