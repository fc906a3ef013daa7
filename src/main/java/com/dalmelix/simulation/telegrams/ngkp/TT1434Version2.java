package com.dalmelix.simulation.telegrams.ngkp;

/**
 * TT1434 with version 2 in its header; fields and layout come from TT1434.
 */
public class TT1434Version2 extends TT1434 {

	private static final long serialVersionUID = 1L;

	public TT1434Version2() {
		super();
		this.version = 2;
	}
}
