/*
 * TT1411 subtype 2010, with two TO blocks and one TU block.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1411Subtype2010 extends TT1411{

	private static final long serialVersionUID = 1L;

	public TT1411Subtype2010() {
		super();
		// Set after super(), so it replaces the inherited subtype.
		this.subType = 2010;
	}
	
	@Override
	public int getNumberOfTOBlocks() {
		return 2;
	}
	
	@Override
	public int getNumberOfTUBlocks() {
		return 1;
	}
	
}
