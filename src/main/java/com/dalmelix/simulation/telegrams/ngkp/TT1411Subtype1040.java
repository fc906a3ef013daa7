/*
 * TT1411 subtype 1040, with one TO block and four TU blocks.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1411Subtype1040 extends TT1411{

	private static final long serialVersionUID = 1L;

	public TT1411Subtype1040() {
		super();
		// Set after super(), so it replaces the inherited subtype.
		this.subType = 1040;
	}
	
	@Override
	public int getNumberOfTOBlocks() {
		return 1;
	}
	
	@Override
	public int getNumberOfTUBlocks() {
		return 4;
	}
	
}
