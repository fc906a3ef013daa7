/*
 * Abstract base whose constructor sets version to 2, leaving everything else to TT1415.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public abstract class TT1415Version2 extends TT1415 {

	private static final long serialVersionUID = 1L;

	public TT1415Version2() {
		version = 2;
	}
}
