package com.dalmelix.simulation.telegrams.ngkp;

/**
 * TT2531 with version 0 in its header; fields and layout come from TT2531.
 */
public class TT2531Version0 extends TT2531 {

	private static final long serialVersionUID = 1L;

	public TT2531Version0() {
		super();
		this.version = 0;
	}
}
