/*
 * A TU block type for 1415 TO blocks that only delegates its constructors to TT141xTUBlock.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1415TUBlock extends TT141xTUBlock {

	private static final long serialVersionUID = 1L;

	public TT1415TUBlock() {
	}

	public TT1415TUBlock(TT14xTUDimensionBlock tt14xTUDimensionBlock) {
		super(tt14xTUDimensionBlock);
	}

}
