/*
 * TT1411 subtype 1010, with exactly one TO block and one TU block.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1411Subtype1010 extends TT1411{

	private static final long serialVersionUID = 1L;

	public TT1411Subtype1010() {
		super();
		// Set after super(), so it replaces the inherited subtype.
		this.subType = 1010;
	}
	
	@Override
	public int getNumberOfTOBlocks() {
		return 1;
	}
	
	@Override
	public int getNumberOfTUBlocks() {
		return 1;
	}
	
}
