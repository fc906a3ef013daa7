/*
 * Converts one transport unit between its fields and its hex form, where two hex characters make
 * one byte. toHex starts from an empty string and appends each field in layout order, with the
 * dimension block appending its own bytes in the middle. fromHex reads the same fields at byte
 * offsets and returns the offset behind the block, so a caller can read several blocks back to
 * back. Length and width exist only in the dimension block, whose kind fixes the block size and
 * has to be chosen at construction, before fromHex.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.io.Serializable;

/**
 * One transport unit inside a TO block of a 141x telegram. Layout in bytes: tuId(20, blank
 * padded) tuType(2) tuTypeFlags1(1) tuTypeFlags2(1), the dimension block (cubic: length(2)
 * width(2); conic: 12 bytes), height(2) weight(2) errorFlags1(1) errorFlags2(1).
 */
public class TT141xTUBlock implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String tuId = "";
	protected int tuType;
	protected boolean[] tuTypeFlags1 = new boolean[8];
	protected boolean[] tuTypeFlags2 = new boolean[8];
	/**
	 * Its size decides where height, weight and the error flags start, both when writing and when
	 * reading.
	 */
	protected TT14xTUDimensionBlock dimensionBlock;
	protected int height;
	protected int weight;
	protected boolean[] errorFlags1 = new boolean[8];
	protected boolean[] errorFlags2 = new boolean[8];

	public TT141xTUBlock() {
		this(new TT14xTUDimensionBlockCubic());
	}

	public TT141xTUBlock(TT14xTUDimensionBlock dimensionBlock) {
		// A null argument falls back to a cubic block, so toHex and fromHex can delegate to it
		// without a null check.
		this.dimensionBlock = dimensionBlock == null ? new TT14xTUDimensionBlockCubic() : dimensionBlock;
	}

	public String toHex() {
		// Each insert call appends its bytes to the string it gets, so the order of these calls is
		// the byte order on the wire and has to match the offsets in fromHex.
		String str = NGKPTelegram.insertStringIntoHex("", tuId, 20);
		str = NGKPTelegram.insertIntIntoHex(str, tuType, 2);
		str = NGKPTelegram.insertBitsIntoHex(str, tuTypeFlags1, 1);
		str = NGKPTelegram.insertBitsIntoHex(str, tuTypeFlags2, 1);
		str += dimensionBlock.toHex();
		str = NGKPTelegram.insertIntIntoHex(str, height, 2);
		str = NGKPTelegram.insertIntIntoHex(str, weight, 2);
		str = NGKPTelegram.insertBitsIntoHex(str, errorFlags1, 1);
		str = NGKPTelegram.insertBitsIntoHex(str, errorFlags2, 1);
		return str;
	}

	/**
	 * reads the block starting at the given byte offset and returns the offset behind it
	 */
	public int fromHex(String hex, int offset) {
		// stripTrailing drops the blank padding of the 20-byte id, so "AB" written out reads back
		// as "AB"; leading blanks are kept.
		tuId = NGKPTelegram.extractStringFromHex(hex, offset, 20).stripTrailing();
		tuType = NGKPTelegram.extractIntFromHex(hex, offset + 20, 2);
		NGKPTelegram.extractBitsFromHex(hex, tuTypeFlags1, offset + 22, 1);
		NGKPTelegram.extractBitsFromHex(hex, tuTypeFlags2, offset + 23, 1);
		offset += 24;
		// Unlike this method, the dimension block's fromHex returns the number of bytes it read,
		// which is added here: a cubic block read from offset 0 moves the offset from 24 to 28 and
		// the method returns 34, a conic block gives 36 and 42.
		offset += dimensionBlock.fromHex(hex, offset);
		height = NGKPTelegram.extractIntFromHex(hex, offset, 2);
		weight = NGKPTelegram.extractIntFromHex(hex, offset + 2, 2);
		NGKPTelegram.extractBitsFromHex(hex, errorFlags1, offset + 4, 1);
		NGKPTelegram.extractBitsFromHex(hex, errorFlags2, offset + 5, 1);
		return offset + 6;
	}

	public String fieldsToString(int mainindex, int index) {
		// Each label carries both indexes, e.g. mainindex 2 and index 0 give "tuId[2,0]=", so
		// units of several TO blocks can be told apart in one line.
		String i = "[" + mainindex + "," + index + "]";
		return " tuId" + i + "=" + tuId + ", tuType" + i + "=" + tuType
				+ ", tuTypeFlags1" + i + "=" + NGKPTelegram.bitsToString(tuTypeFlags1)
				+ ", tuTypeFlags2" + i + "=" + NGKPTelegram.bitsToString(tuTypeFlags2) + ","
				+ dimensionBlock.fieldsToString(mainindex, index)
				+ " height" + i + "=" + height + ", weight" + i + "=" + weight
				+ ", errorFlags1" + i + "=" + NGKPTelegram.bitsToString(errorFlags1)
				+ ", errorFlags2" + i + "=" + NGKPTelegram.bitsToString(errorFlags2) + ",";
	}

	public String getTuId() {
		return tuId;
	}

	public void setTuId(String tuId) {
		this.tuId = tuId;
	}

	public int getTuType() {
		return tuType;
	}

	public void setTuType(int tuType) {
		this.tuType = tuType;
	}

	/**
	 * The flag getters and setters hand over the arrays themselves, so changing a returned array
	 * changes what the next toHex writes.
	 */
	public boolean[] getTuTypeFlags1() {
		return tuTypeFlags1;
	}

	public void setTuTypeFlags1(boolean[] tuTypeFlags1) {
		this.tuTypeFlags1 = tuTypeFlags1;
	}

	public boolean[] getTuTypeFlags2() {
		return tuTypeFlags2;
	}

	public void setTuTypeFlags2(boolean[] tuTypeFlags2) {
		this.tuTypeFlags2 = tuTypeFlags2;
	}

	/**
	 * Length and width are not stored here; they are read and written through the dimension block.
	 */
	public int getLength() {
		return dimensionBlock.getLength();
	}

	public void setLength(int length) {
		dimensionBlock.setLength(length);
	}

	public int getWidth() {
		return dimensionBlock.getWidth();
	}

	public void setWidth(int width) {
		dimensionBlock.setWidth(width);
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public boolean[] getErrorFlags1() {
		return errorFlags1;
	}

	public void setErrorFlags1(boolean[] errorFlags1) {
		this.errorFlags1 = errorFlags1;
	}

	public boolean[] getErrorFlags2() {
		return errorFlags2;
	}

	public void setErrorFlags2(boolean[] errorFlags2) {
		this.errorFlags2 = errorFlags2;
	}
}
