/*
 * Encodes, decodes and prints one TO block of a 1415 telegram in its version-2 layout, followed by
 * its TU blocks. The constructors size the TU block array from the parent telegram and fill it
 * through a supplier of dimension blocks. toHex and fromHex walk the same fixed header fields in
 * the same order and widths, 44 offset units in all, then hand off to each TU block in array
 * order. fromHex returns the offset behind the last TU block so the caller can go on with the next
 * block. fieldsToString prints the same fields in a different order, tagged with the block index.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.util.function.Supplier;

public class TT1415TOBlockVersion2 extends TT141xTOBlock {

	private static final long serialVersionUID = 1L;

	/**
	 * create a new telegram block with a single TU in the block
	 */
	public TT1415TOBlockVersion2() {
		// A null parent leads to a block holding exactly one TU block with a cubic dimension
		// block.
		this(null);
	}

	/**
	 * create a new telegram block with as many TUs in the block as the parent telegram defines
	 * @param parent
	 */
	public TT1415TOBlockVersion2(TT141x parent) {
		// Delegates with TT14xTUDimensionBlockCubic::new, so every TU block gets a cubic dimension
		// block.
		this(parent, TT14xTUDimensionBlockCubic::new);
	}

	/**
	 * create a new telegram block with as many TUs in the block as the parent telegram defines
	 * @param parent
	 * @param createTUDimensionBlock a function used to create the tu-dimension block for a new tu block. Use <code>TT14xTUDimensionBlockCubic::new</code> to create a cubic tu dimension block
	 */
	public TT1415TOBlockVersion2(TT141x parent, Supplier<TT14xTUDimensionBlock> createTUDimensionBlock) {
		super(parent);

		// Without a parent the block falls back to one TU; with a parent its getNumberOfTUBlocks()
		// fixes the array length, and that length later decides how many TU blocks toHex writes
		// and fromHex reads.
		int tuCount = 1;
		if(parent != null) {
			tuCount = parent.getNumberOfTUBlocks();
		}
		// The array is created as TT1415TUBlock[], so storing any other TU block type into it
		// later throws ArrayStoreException.
		tuBlocks = new TT1415TUBlock[tuCount];

		for(int i = 0; i < tuBlocks.length; i++) {
			// The supplier is called once per TU, so a constructor reference such as
			// TT14xTUDimensionBlockCubic::new gives each TU block its own dimension block instead
			// of a shared one.
			tuBlocks[i] = new TT1415TUBlock(createTUDimensionBlock.get());
		}
	}

	/**
	 * Builds one flat text with every field tagged by the block index, e.g. index 2 gives "
	 * order[2]=...,"; the TU blocks are appended with 1-based positions.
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
		// The reserve field is printed under the label chargeToLevelBefore.
		s += " chargeToLevelBefore["+index+"]="+reserve+",";
		s += " acknowledgeExtensions1["+index+"]="+NGKPTelegram.bitsToString(acknowledgeExtensions1)+",";
		s += " acknowledgeExtensions2["+index+"]="+acknowledgeExtensions2+",";
		s += " currentChargeLevelAfter["+index+"]="+currentChargeLevelAfter+",";
		s += " aisle["+index+"]="+aisle+",";
		s += " accessLevel["+index+"]="+accessLevel+",";
		s += " driveLevel["+index+"]="+driveLevel+",";
		s += " x["+index+"]="+x+",";
		s += " y["+index+"]="+y+",";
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
	 * Field order and widths here must match fromHex exactly, since the decoder uses fixed
	 * offsets; inserting or widening a field means shifting every later offset there and the 44 it
	 * skips.
	 */
	@Override
	public String toHex() {
		String str = "";

		str = NGKPTelegram.insertIntIntoHex(str, aisle, 2);
		str = NGKPTelegram.insertIntIntoHex(str, accessLevel, 2);
		str = NGKPTelegram.insertIntIntoHex(str, driveLevel, 2);

		str = NGKPTelegram.insertIntIntoHex(str, x, 4);
		str = NGKPTelegram.insertIntIntoHex(str, y, 2);
		str = NGKPTelegram.insertIntIntoHex(str, side, 2);
		str = NGKPTelegram.insertIntIntoHex(str, depth, 2);
		str = NGKPTelegram.insertIntIntoHex(str, srm, 4);
		str = NGKPTelegram.insertIntIntoHex(str, lsd, 2);

		str = NGKPTelegram.insertIntIntoHex(str, place, 2);
		str = NGKPTelegram.insertIntIntoHex(str, gripperWidth, 2);
		str = NGKPTelegram.insertIntIntoHex(str, externLocType, 2);

		str = NGKPTelegram.insertIntIntoHex(str, tuAmount, 2);
		str = NGKPTelegram.insertIntIntoHex(str, order, 2);
		// The extension fields go through insertBitsIntoHex with a width of 1 rather than being
		// written as ints.
		str = NGKPTelegram.insertBitsIntoHex(str, orderExtensions1, 1);
		str = NGKPTelegram.insertBitsIntoHex(str, orderExtensions2, 1);
		str = NGKPTelegram.insertIntIntoHex(str, minChargeState, 2);
		str = NGKPTelegram.insertIntIntoHex(str, reserve, 2);

		str = NGKPTelegram.insertIntIntoHex(str, acknowledge, 2);
		str = NGKPTelegram.insertBitsIntoHex(str, acknowledgeExtensions1, 1);
		// acknowledgeExtensions2 is written as a plain int of width 1, unlike
		// acknowledgeExtensions1, and fromHex reads it back the same way.
		str = NGKPTelegram.insertIntIntoHex(str, acknowledgeExtensions2, 1);
		str = NGKPTelegram.insertIntIntoHex(str, currentChargeLevelAfter, 2);

		// TU blocks are appended after the header in array order, the same order fromHex reads
		// them.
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
		// Each field sits at a fixed distance from byteoffset given by the widths before it, e.g.
		// x follows aisle, accessLevel and driveLevel of width 2 each, so it starts at
		// byteoffset+6.
		aisle = NGKPTelegram.extractIntFromHex(hex, byteoffset+0, 2);
		accessLevel = NGKPTelegram.extractIntFromHex(hex, byteoffset+2, 2);
		driveLevel = NGKPTelegram.extractIntFromHex(hex, byteoffset+4, 2);

		x = NGKPTelegram.extractIntFromHex(hex, byteoffset+6, 4);
		y = NGKPTelegram.extractIntFromHex(hex, byteoffset+10, 2);
		side = NGKPTelegram.extractIntFromHex(hex, byteoffset+12, 2);
		depth = NGKPTelegram.extractIntFromHex(hex, byteoffset+14, 2);
		srm = NGKPTelegram.extractIntFromHex(hex, byteoffset+16, 4);
		lsd = NGKPTelegram.extractIntFromHex(hex, byteoffset+20, 2);

		place = NGKPTelegram.extractIntFromHex(hex, byteoffset+22, 2);
		gripperWidth = NGKPTelegram.extractIntFromHex(hex, byteoffset+24, 2);
		externLocType = NGKPTelegram.extractIntFromHex(hex, byteoffset+26, 2);

		tuAmount = NGKPTelegram.extractIntFromHex(hex, byteoffset+28, 2);
		order = NGKPTelegram.extractIntFromHex(hex, byteoffset+30, 2);
		// Nothing is assigned here: the existing orderExtensions1 object is handed to the call to
		// be filled from the hex text.
		NGKPTelegram.extractBitsFromHex(hex, orderExtensions1, byteoffset+32, 1);
		NGKPTelegram.extractBitsFromHex(hex, orderExtensions2, byteoffset+33, 1);
		minChargeState = NGKPTelegram.extractIntFromHex(hex, byteoffset+34, 2);
		reserve = NGKPTelegram.extractIntFromHex(hex, byteoffset+36, 2);

		acknowledge = NGKPTelegram.extractIntFromHex(hex, byteoffset+38, 2);
		NGKPTelegram.extractBitsFromHex(hex, acknowledgeExtensions1, byteoffset+40, 1);
		acknowledgeExtensions2 = NGKPTelegram.extractIntFromHex(hex, byteoffset+41, 1);
		currentChargeLevelAfter = NGKPTelegram.extractIntFromHex(hex, byteoffset+42, 2);

		// 44 is the sum of the header widths above, sixteen fields of width 2, two of width 4 and
		// four of width 1; starting at 32, the first TU block begins at 76.
		byteoffset += 44;

		// The TU count is the array length fixed at construction, not the tuAmount just read; each
		// TU block returns the offset where the next one starts.
		for(int i = 0; i < tuBlocks.length; i++) {
			byteoffset = tuBlocks[i].fromHex(hex, byteoffset);
		}

		return byteoffset;
	}

}
