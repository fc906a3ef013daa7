package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Telegram 1630 in version 1; same layout as {@link TT1630}.
 */
public class TT1630Version1 extends TT1630 {

	private static final long serialVersionUID = 1L;

	public TT1630Version1() {
		super();
		this.version = 1;
	}
}
