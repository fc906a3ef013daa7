/*
 * Holds one length and one width for a TU and encodes them as two 2-byte values, length first,
 * which gives a 4-byte block. Both values default to 1.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * 
 * Length and width are the same for the top and the bottom shape, needs 4 bytes.
 * 
 */

public class TT14xTUDimensionBlockCubic extends TT14xTUDimensionBlock {
	
	private static final long serialVersionUID = 1L;
	
	private int width = 1;
	private int length = 1;
	
	public TT14xTUDimensionBlockCubic() {
		super();
	}
	
	@Override
	public int getLength() {
		return this.length;
	}

	@Override
	public void setLength(int length) {
		this.length = length;
	}

	@Override
	public int getWidth() {
		return this.width;
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public String toHex() {
		String str = "";
		str = NGKPTelegram.insertIntIntoHex(str, this.length, 2);
		str = NGKPTelegram.insertIntIntoHex(str, this.width, 2);
		return str;
	}

	@Override
	public int fromHex(String hex, int offset) {
		this.length = NGKPTelegram.extractIntFromHex(hex, offset, 2);
		this.width = NGKPTelegram.extractIntFromHex(hex, offset + 2, 2);
		// Returns the 4 bytes consumed (length at offset, width at offset + 2) rather than the end
		// offset, so a read at offset 40 still returns 4.
		return 4;
	}

	@Override
	public String fieldsToString(int mainindex, int index) {
		return  " length[" + mainindex + "," + index + "]=" + this.length + ", width[" + mainindex + "," + index + "]=" + this.width;
	}
	
}
