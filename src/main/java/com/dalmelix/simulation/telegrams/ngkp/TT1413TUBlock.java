/*
 * TU block type for TT1413, adding nothing to TT141xTUBlock.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1413TUBlock extends TT141xTUBlock{

	private static final long serialVersionUID = 1L;
	
}
