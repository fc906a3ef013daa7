/*
 * Same fields and layout as TT1510; only the header subtype changes to 7.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Telegram TT1510 with subtype 7.
 */
public class TT1510Subtype7 extends TT1510 {

	private static final long serialVersionUID = 1L;

	public TT1510Subtype7() {
		super();
		this.subType = 7;
	}
}
