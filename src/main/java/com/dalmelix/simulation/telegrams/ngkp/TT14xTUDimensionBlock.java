/*
 * Defines the shape-independent contract for a TU's dimension data: length and width accessors,
 * hex encoding, and a decoder that reads from a given byte offset and, in both the cubic and conic
 * subclasses, returns the number of bytes it consumed.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.io.Serializable;

/**
 * 
 * Superclass for TT14xTUDimensionBlockCubic and TT14xTUDimensionBlockConic
 * 
 */

public abstract class TT14xTUDimensionBlock implements Serializable {

	private static final long serialVersionUID = 1L;

	public TT14xTUDimensionBlock() {
		super();
	}

	public abstract int getLength();

	public abstract void setLength(int length); 

	public abstract int getWidth(); 

	public abstract void setWidth(int width);

	public abstract String toHex();

	public abstract int fromHex(String hex, int offset);

	public abstract String fieldsToString(int mainindex, int index);

}
