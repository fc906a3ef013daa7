package com.dalmelix.simulation.telegrams.ngkp;

/**
 * One TU block in Telegram TT1611.
 *
 */

public class TT1611TUBlock extends TT1411TUBlock {
	
	/**
	 * No fields or overrides, so this block encodes and decodes exactly as TT1411TUBlock.
	 */
	private static final long serialVersionUID = 1L;

}
