package com.dalmelix.simulation.telegrams.ngkp;

/**
 * TT1430 with version 1 in its header; fields and layout come from TT1430.
 */
public class TT1430Version1 extends TT1430 {

	private static final long serialVersionUID = 1L;

	public TT1430Version1() {
		super();
		this.version = 1;
	}
}
