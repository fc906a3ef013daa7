package com.dalmelix.simulation.telegrams.ngkp;

/**
 * TT2530 with version 0 in its header; fields and layout come from TT2530.
 */
public class TT2530Version0 extends TT2530 {

	private static final long serialVersionUID = 1L;

	public TT2530Version0() {
		super();
		this.version = 0;
	}
}
