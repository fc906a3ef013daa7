package com.dalmelix.simulation.telegrams.ngkp;

/**
 * TO block of a 1411 telegram; fields and layout come from TT141xTOBlock, the TU blocks are
 * TT1411TUBlock.
 */
public class TT1411TOBlock extends TT141xTOBlock {

	private static final long serialVersionUID = 1L;

	public TT1411TOBlock() {
		this(null);
	}

	public TT1411TOBlock(TT141x parent) {
		super(parent);
	}

	@Override
	protected TT141xTUBlock createTUBlock() {
		return new TT1411TUBlock();
	}
}
