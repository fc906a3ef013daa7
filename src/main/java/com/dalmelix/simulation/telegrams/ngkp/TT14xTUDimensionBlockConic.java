/*
 * Holds separate top and bottom length, width and height for a TU and encodes them as six 2-byte
 * values, 12 bytes in all. The generic length and width getters see only the top values, while
 * their setters write top and bottom alike, so a block set only through them stays uniform.
 * Heights keep their default of 1 unless fromHex reads other values.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * 
 * A dimension block according to the cubic shape but with different top and bottom dimension
 * 
 */

public class TT14xTUDimensionBlockConic extends TT14xTUDimensionBlock {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every dimension defaults to 1, so a new block encodes as six values of 1.
	 */
	private int topWidth = 1;
	private int bottomWidth = 1;
	private int topLength = 1;
	private int bottomLength = 1;
	private int topHeight = 1;
	private int bottomHeight = 1;
	
	public TT14xTUDimensionBlockConic() {
		super();
	}
	
	@Override
	public int getLength() {
		return this.topLength;
	}

	@Override
	public void setLength(int length) {
		this.topLength = length;
		this.bottomLength = length;
	}

	@Override
	public int getWidth() {
		return this.topWidth;
	}

	@Override
	public void setWidth(int width) {
		this.topWidth = width;
		this.bottomWidth = width;
	}

	@Override
	public String toHex() {
		// Writes top then bottom for length, width and height in turn; fromHex reads this order
		// back at relative offsets 0, 2, 4, 6, 8 and 10.
		String str = "";
		str = NGKPTelegram.insertIntIntoHex(str, this.topLength, 2);
		str = NGKPTelegram.insertIntIntoHex(str, this.bottomLength, 2);
		str = NGKPTelegram.insertIntIntoHex(str, this.topWidth, 2);
		str = NGKPTelegram.insertIntIntoHex(str, this.bottomWidth, 2);
		str = NGKPTelegram.insertIntIntoHex(str, this.topHeight, 2);
		str = NGKPTelegram.insertIntIntoHex(str, this.bottomHeight, 2);
		return str;
	}

	@Override
	public int fromHex(String hex, int offset) {
		this.topLength = NGKPTelegram.extractIntFromHex(hex, offset, 2);
		this.bottomLength = NGKPTelegram.extractIntFromHex(hex, offset + 2, 2);
		this.topWidth = NGKPTelegram.extractIntFromHex(hex, offset + 4, 2);
		this.bottomWidth = NGKPTelegram.extractIntFromHex(hex, offset + 6, 2);
		this.bottomHeight = NGKPTelegram.extractIntFromHex(hex, offset + 10, 2);
		this.topHeight = NGKPTelegram.extractIntFromHex(hex, offset + 8, 2);
		// Returns the block's size of 12 bytes, not the offset after it.
		return 12;
	}

	@Override
	public String fieldsToString(int mainindex, int index) {
		return  " topLength[" + mainindex + "," + index + "]=" + this.topLength + ", topWidth[" + mainindex + "," + index + "]=" + this.topWidth + ", topHeight[" + mainindex + "," + index + "]=" + this.topHeight + ", bottomLength[" + mainindex + "," + index + "]=" + this.bottomLength + ", bottomWidth[" + mainindex + "," + index + "]=" + this.bottomWidth + ", bottomHeight[" + mainindex + "," + index + "]=" + this.bottomHeight;
	}
	
}
