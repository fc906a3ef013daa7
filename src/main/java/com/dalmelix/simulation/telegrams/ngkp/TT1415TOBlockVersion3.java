/*
 * Plays the same TO block role as the version-2 block but with a version-3 layout that adds
 * connectingAisle after aisle and z after y, growing the fixed header from 44 to 50 offset units.
 * Construction is inherited unchanged, so the TU block array is sized and filled by the parent
 * constructor; only printing, encoding and decoding are replaced. toHex and fromHex again share
 * one field order and width table, then delegate to the TU blocks in array order, with fromHex
 * returning the offset behind the last one.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.util.function.Supplier;

public class TT1415TOBlockVersion3 extends TT1415TOBlockVersion2 {

	private static final long serialVersionUID = 1L;

	/**
	 * create a new telegram block with a single TU in the block
	 */
	public TT1415TOBlockVersion3() {
		// With no parent the inherited constructor creates exactly one TU block.
		this(null);
	}

	/**
	 * create a new telegram block with as many TUs in the block as the parent telegram defines
	 * @param parent
	 */
	public TT1415TOBlockVersion3(TT141x parent) {
		this(parent, TT14xTUDimensionBlockCubic::new);
	}

	/**
	 * create a new telegram block with as many TUs in the block as the parent telegram defines
	 * @param parent
	 * @param createTUDimensionBlock a function used to create the tu-dimension block for a new tu block. Use <code>TT14xTUDimensionBlockCubic::new</code> to create a cubic tu dimension block
	 */
	public TT1415TOBlockVersion3(TT141x parent, Supplier<TT14xTUDimensionBlock> createTUDimensionBlock) {
		// The parent constructor builds and fills tuBlocks; nothing here changes the TU layout.
		super(parent, createTUDimensionBlock);
	}

	/**
	 * Does not call the version-2 method because the two extra fields are inserted in the middle
	 * of the list; TU blocks again follow with 1-based positions.
	 */
	@Override
	public String fieldsToString(int index) {
		String s = "";
		s += " order["+index+"]="+order+",";
		s += " acknowledge["+index+"]="+acknowledge+",";
		s += " tuAmount["+index+"]="+tuAmount+",";
		s += " orderExtensions1["+index+"]="+NGKPTelegram.bitsToString(orderExtensions1)+",";
		s += " orderExtensions2["+index+"]="+NGKPTelegram.bitsToString(orderExtensions2)+",";
		s += " minChargeState["+index+"]="+minChargeState+",";
		// reserve is printed under the label chargeToLevelBefore, as in version 2.
		s += " chargeToLevelBefore["+index+"]="+reserve+",";
		s += " acknowledgeExtensions1["+index+"]="+NGKPTelegram.bitsToString(acknowledgeExtensions1)+",";
		s += " acknowledgeExtensions2["+index+"]="+acknowledgeExtensions2+",";
		s += " currentChargeLevelAfter["+index+"]="+currentChargeLevelAfter+",";
		s += " aisle["+index+"]="+aisle+",";
		s += " connectingAisle["+index+"]="+connectingAisle+",";
		s += " accessLevel["+index+"]="+accessLevel+",";
		s += " driveLevel["+index+"]="+driveLevel+",";
		s += " x["+index+"]="+x+",";
		s += " y["+index+"]="+y+",";
		s += " z["+index+"]="+z+",";
		s += " side["+index+"]="+side+",";
		s += " depth["+index+"]="+depth+",";
		s += " srm["+index+"]="+srm+",";
		s += " lsd["+index+"]="+lsd+",";
		s += " place["+index+"]="+place+",";
		s += " gripperWidth["+index+"]="+gripperWidth+" externLocType["+index+"]="+externLocType+",";

		for(int i = 0; i < tuBlocks.length; i++) {
			s += tuBlocks[i].fieldsToString(index, i+1);
		}

		return s;
	}

	/**
	 * Rewritten instead of extending the version-2 encoder because connectingAisle and z sit
	 * between existing fields, not at the end; the sequence must stay in step with fromHex below.
	 */
	@Override
	public String toHex() {
		String str = "";

		str = NGKPTelegram.insertIntIntoHex(str, aisle, 2);
		// connectingAisle takes 2 units right after aisle, shifting every later field by 2
		// compared with version 2.
		str = NGKPTelegram.insertIntIntoHex(str, connectingAisle, 2);
		str = NGKPTelegram.insertIntIntoHex(str, accessLevel, 2);
		str = NGKPTelegram.insertIntIntoHex(str, driveLevel, 2);

		str = NGKPTelegram.insertIntIntoHex(str, x, 4);
		str = NGKPTelegram.insertIntIntoHex(str, y, 2);
		// z takes 4 units right after y, so from side onward fields sit 6 units later than in
		// version 2, e.g. side moves from byteoffset+12 to byteoffset+18.
		str = NGKPTelegram.insertIntIntoHex(str, z, 4);
		str = NGKPTelegram.insertIntIntoHex(str, side, 2);
		str = NGKPTelegram.insertIntIntoHex(str, depth, 2);
		str = NGKPTelegram.insertIntIntoHex(str, srm, 4);
		str = NGKPTelegram.insertIntIntoHex(str, lsd, 2);

		str = NGKPTelegram.insertIntIntoHex(str, place, 2);
		str = NGKPTelegram.insertIntIntoHex(str, gripperWidth, 2);
		str = NGKPTelegram.insertIntIntoHex(str, externLocType, 2);

		str = NGKPTelegram.insertIntIntoHex(str, tuAmount, 2);
		str = NGKPTelegram.insertIntIntoHex(str, order, 2);
		str = NGKPTelegram.insertBitsIntoHex(str, orderExtensions1, 1);
		str = NGKPTelegram.insertBitsIntoHex(str, orderExtensions2, 1);
		str = NGKPTelegram.insertIntIntoHex(str, minChargeState, 2);
		str = NGKPTelegram.insertIntIntoHex(str, reserve, 2);

		str = NGKPTelegram.insertIntIntoHex(str, acknowledge, 2);
		str = NGKPTelegram.insertBitsIntoHex(str, acknowledgeExtensions1, 1);
		// Written as an int of width 1 and read back the same way in fromHex.
		str = NGKPTelegram.insertIntIntoHex(str, acknowledgeExtensions2, 1);
		str = NGKPTelegram.insertIntIntoHex(str, currentChargeLevelAfter, 2);

		for(int j = 0; j < tuBlocks.length; j++) {
			str += tuBlocks[j].toHex();
		}

		return str;
	}

	/**
	 ** reads the block starting at the given byteoffset and returns the offset behind it
	 **/
	@Override
	public int fromHex(String hex, int byteoffset) {
		// Offsets follow from the widths in toHex, e.g. z starts at byteoffset+14 because aisle,
		// connectingAisle, accessLevel and driveLevel take 2 each (8), x takes 4 (12) and y takes
		// 2 (14).
		aisle = NGKPTelegram.extractIntFromHex(hex, byteoffset+0, 2);
		connectingAisle = NGKPTelegram.extractIntFromHex(hex, byteoffset+2, 2);
		accessLevel = NGKPTelegram.extractIntFromHex(hex, byteoffset+4, 2);
		driveLevel = NGKPTelegram.extractIntFromHex(hex, byteoffset+6, 2);

		x = NGKPTelegram.extractIntFromHex(hex, byteoffset+8, 4);
		y = NGKPTelegram.extractIntFromHex(hex, byteoffset+12, 2);
		z = NGKPTelegram.extractIntFromHex(hex, byteoffset+14, 4);
		side = NGKPTelegram.extractIntFromHex(hex, byteoffset+18, 2);
		depth = NGKPTelegram.extractIntFromHex(hex, byteoffset+20, 2);
		srm = NGKPTelegram.extractIntFromHex(hex, byteoffset+22, 4);
		lsd = NGKPTelegram.extractIntFromHex(hex, byteoffset+26, 2);

		place = NGKPTelegram.extractIntFromHex(hex, byteoffset+28, 2);
		gripperWidth = NGKPTelegram.extractIntFromHex(hex, byteoffset+30, 2);
		externLocType = NGKPTelegram.extractIntFromHex(hex, byteoffset+32, 2);

		tuAmount = NGKPTelegram.extractIntFromHex(hex, byteoffset+34, 2);
		order = NGKPTelegram.extractIntFromHex(hex, byteoffset+36, 2);
		// The extension objects are handed over to be filled rather than assigned.
		NGKPTelegram.extractBitsFromHex(hex, orderExtensions1, byteoffset+38, 1);
		NGKPTelegram.extractBitsFromHex(hex, orderExtensions2, byteoffset+39, 1);
		minChargeState = NGKPTelegram.extractIntFromHex(hex, byteoffset+40, 2);
		reserve = NGKPTelegram.extractIntFromHex(hex, byteoffset+42, 2);

		acknowledge = NGKPTelegram.extractIntFromHex(hex, byteoffset+44, 2);
		NGKPTelegram.extractBitsFromHex(hex, acknowledgeExtensions1, byteoffset+46, 1);
		acknowledgeExtensions2 = NGKPTelegram.extractIntFromHex(hex, byteoffset+47, 1);
		currentChargeLevelAfter = NGKPTelegram.extractIntFromHex(hex, byteoffset+48, 2);

		// 50 is the 44 of the version-2 header plus 2 for connectingAisle and 4 for z; with
		// byteoffset 32 the first TU block starts at 82.
		byteoffset += 50;

		// The TU count is the array length set at construction, independent of the tuAmount
		// decoded above.
		for(int i = 0; i < tuBlocks.length; i++) {
			byteoffset = tuBlocks[i].fromHex(hex, byteoffset);
		}

		return byteoffset;
	}

}
