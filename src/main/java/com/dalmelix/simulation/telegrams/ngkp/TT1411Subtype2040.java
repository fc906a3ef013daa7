/*
 * TT1411 subtype 2040, with two TO blocks and four TU blocks.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1411Subtype2040 extends TT1411{

	private static final long serialVersionUID = 1L;

	public TT1411Subtype2040() {
		super();
		// Set after super(), so it replaces the inherited subtype.
		this.subType = 2040;
	}
	
	@Override
	public int getNumberOfTOBlocks() {
		return 2;
	}
	
	@Override
	public int getNumberOfTUBlocks() {
		return 4;
	}
	
}
