/*
 * TT1411 subtype 1020, with one TO block and two TU blocks.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1411Subtype1020 extends TT1411{

	private static final long serialVersionUID = 1L;

	public TT1411Subtype1020() {
		super();
		// Set after super(), so it replaces the inherited subtype.
		this.subType = 1020;
	}
	
	@Override
	public int getNumberOfTOBlocks() {
		return 1;
	}
	
	@Override
	public int getNumberOfTUBlocks() {
		return 2;
	}
	
}
