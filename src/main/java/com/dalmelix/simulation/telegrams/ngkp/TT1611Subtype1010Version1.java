package com.dalmelix.simulation.telegrams.ngkp;

/**
 * EMS transport telegram TT1611 with subtype 1010 (one TO block with one TU) in version 1.
 */
public class TT1611Subtype1010Version1 extends TT1611 {

	private static final long serialVersionUID = 1L;

	public TT1611Subtype1010Version1() {
		super();
		this.subType = 1010;
		this.version = 1;
	}
}
