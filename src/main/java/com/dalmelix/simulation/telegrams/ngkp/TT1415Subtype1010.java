/*
 * TT1415 subtype 1010, with one TO and one TU block, using conic rather than cubic TU dimensions.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1415Subtype1010 extends TT1415{

	private static final long serialVersionUID = 1L;

	public TT1415Subtype1010() {
		super();
		// Replaces the 0 that the TT1415 constructor sets.
		this.subType = 1010;
	}
	
	@Override
	protected TT14xTUDimensionBlock createTUDimensionBlock() {
		return new TT14xTUDimensionBlockConic();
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
