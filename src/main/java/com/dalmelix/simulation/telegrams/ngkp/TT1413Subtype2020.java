/*
 * TT1413 subtype 2020, with two TO blocks and two TU blocks.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1413Subtype2020 extends TT1413{

	private static final long serialVersionUID = 1L;

	public TT1413Subtype2020() {
		super();
		// Set after super(), so it replaces the inherited subtype.
		this.subType = 2020;
	}
	
	@Override
	public int getNumberOfTOBlocks() {
		return 2;
	}
	
	@Override
	public int getNumberOfTUBlocks() {
		return 2;
	}
	
}
