/*
 * Version-3 form of the 1415 telegram built on TT1415Subtype1010, adding zDeceleration,
 * lhdAcceleration and lhdVelocity and using TT1415TOBlockVersion3 for its TO blocks. toHex writes
 * a 32-unit header followed by each TO block. fromHex first rebuilds the TO block array, reads the
 * header at fixed offsets, then lets each block consume its part and return the next offset.
 * getToBlocks keeps the array typed as TT1415TOBlockVersion3[] so callers get the version-3 type.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.util.Arrays;

public class TT1415Version3 extends TT1415Subtype1010 {

	private static final long serialVersionUID = 1L;

	/**
	 * Written and read between zAcceleration and zVelocity in the hex layout.
	 */
	protected int zDeceleration;

	protected int lhdAcceleration;

	protected int lhdVelocity;

	public TT1415Version3() {
		version = 3;
		// Assigns a fresh version-3 TO block array; passing this lets each block size its TU
		// blocks from this telegram, and this::createTUDimensionBlock lets the telegram choose the
		// TU dimension block type.
		toBlocks = new TT1415TOBlockVersion3[getNumberOfTOBlocks()];
		for(int i = 0; i < toBlocks.length; i++) {
			toBlocks[i] = new TT1415TOBlockVersion3(this, this::createTUDimensionBlock);
		}
	}

	@Override
	public String fieldsToString() {
		String s = super.fieldsToString();
		s += " zDeceleration=" + zDeceleration + ",";
		s += " lhdAcceleration=" + lhdAcceleration + ",";
		s += " lhdVelocity=" + lhdVelocity + ",";

		for (int i = 0; i < toBlocks.length; i++) {
			s += toBlocks[i].fieldsToString(i + 1);
		}

		return s;
	}

	/**
	 * Header order and widths must mirror fromHex: width 2 for each field except requestID with 4,
	 * 32 in total, e.g. xAcceleration starts at 16 after senderID through movementOptions1
	 * (2+2+2+2+2+4+2); producerID is not written.
	 */
	@Override
	public String toHex() {
		String str = "";

		str = insertIntIntoHex(str, senderID, 2);
		str = insertIntIntoHex(str, receiverID, 2);
		str = insertIntIntoHex(str, telegramType, 2);
		str = insertIntIntoHex(str, subType, 2);
		str = insertIntIntoHex(str, version, 2);
		str = insertIntIntoHex(str, requestID, 4);
		str = insertIntIntoHex(str, movementOptions1, 2);

		str = insertIntIntoHex(str, xAcceleration, 2);
		str = insertIntIntoHex(str, xDeceleration, 2);
		str = insertIntIntoHex(str, xVelocity, 2);

		str = insertIntIntoHex(str, zAcceleration, 2);
		str = insertIntIntoHex(str, zDeceleration, 2);
		str = insertIntIntoHex(str, zVelocity, 2);

		str = insertIntIntoHex(str, lhdAcceleration, 2);
		str = insertIntIntoHex(str, lhdVelocity, 2);

		for(int i = 0; i < toBlocks.length; i++) {
			str += toBlocks[i].toHex();
		}

		return str;
	}

	@Override
	public void fromHex(String hex) {
		// Blocks are recreated before any header field is read, so the block count comes from
		// getNumberOfTOBlocks() with the telegram's state before parsing, and no values remain
		// from a previous parse.
		toBlocks = new TT1415TOBlockVersion3[getNumberOfTOBlocks()];
		for(int i = 0; i < toBlocks.length; i++) {
			toBlocks[i] = new TT1415TOBlockVersion3(this, this::createTUDimensionBlock);
		}

		senderID = extractIntFromHex(hex, 0, 2);
		receiverID = extractIntFromHex(hex, 2, 2);
		telegramType = extractIntFromHex(hex, 4, 2);
		subType = extractIntFromHex(hex, 6, 2);
		version = extractIntFromHex(hex, 8, 2);
		requestID = extractIntFromHex(hex, 10, 4);
		// producerID is not part of this layout and is reset to 0.
		producerID = 0;
		movementOptions1 = extractIntFromHex(hex, 14, 2);

		xAcceleration = extractIntFromHex(hex, 16, 2);
		xDeceleration = extractIntFromHex(hex, 18, 2);
		xVelocity = extractIntFromHex(hex, 20, 2);

		zAcceleration = extractIntFromHex(hex, 22, 2);
		zDeceleration = extractIntFromHex(hex, 24, 2);
		zVelocity = extractIntFromHex(hex, 26, 2);

		lhdAcceleration = extractIntFromHex(hex, 28, 2);
		lhdVelocity = extractIntFromHex(hex, 30, 2);

		// byteoffset is a field, so after the loop it holds the offset behind the last TO block.
		byteoffset = 32;
		for (int i = 0; i < toBlocks.length; i++) {
			byteoffset = toBlocks[i].fromHex(hex, byteoffset);
		}
	}

	@Override
	public TT1415TOBlockVersion3[] getToBlocks() {
		// If toBlocks is not a version-3 array at runtime, it is copied into a new
		// TT1415TOBlockVersion3[] so the cast below succeeds; an element of another type makes the
		// copy throw ArrayStoreException.
		if(!(toBlocks instanceof TT1415TOBlockVersion3[])) {
			toBlocks = Arrays.copyOf(toBlocks, toBlocks.length, TT1415TOBlockVersion3[].class);
		}
		return (TT1415TOBlockVersion3[]) super.getToBlocks();
	}

	public int getzDeceleration() {
		return zDeceleration;
	}

	public void setzDeceleration(int zDeceleration) {
		this.zDeceleration = zDeceleration;
	}

	public int getLHDAcceleration() {
		return lhdAcceleration;
	}

	public void setLHDAcceleration(int lhdAcceleration) {
		this.lhdAcceleration = lhdAcceleration;
	}

	public int getLHDVelocity() {
		return lhdVelocity;
	}

	public void setLHDVelocity(int lhdVelocity) {
		this.lhdVelocity = lhdVelocity;
	}


}
