/*
 * TT1411 subtype 4010, with four TO blocks and one TU block.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1411Subtype4010 extends TT1411{

	private static final long serialVersionUID = 1L;

	public TT1411Subtype4010() {
		super();
		// Set after super(), so it replaces the inherited subtype.
		this.subType = 4010;
	}
	
	@Override
	public int getNumberOfTOBlocks() {
		return 4;
	}
	
	@Override
	public int getNumberOfTUBlocks() {
		return 1;
	}
	
}
