package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Navette order telegram 1413. Layout in bytes: 0-13 header with requestID at 10, TO blocks
 * (TT141xTOBlock) from byte 14. The subclasses fix the subtype and the number
 * of TO and TU blocks.
 */
public abstract class TT1413 extends TT141x {

	private static final long serialVersionUID = 1L;

	public TT1413() {
		super();
		this.telegramType = 1413;
		this.version = 1;
		createBlocks();
	}

	private void createBlocks() {
		toBlocks = new TT141xTOBlock[getNumberOfTOBlocks()];
		for(int i = 0; i < toBlocks.length; i++) {
			toBlocks[i] = new TT141xTOBlock(this);
		}
	}

	/**
	 * @return instance of the subclass of TT1413 with the given subtype; null if there is none
	 */
	public static TT1413 createTelegramBySubtype(int subtype) {
		if(subtype == 1020) return new TT1413Subtype1020();
		if(subtype == 2020) return new TT1413Subtype2020();
		return null;
	}

	@Override
	public String toHex() {
		String str = super.toHex();
		str = str.substring(0, str.length() - 4);
		for(TT141xTOBlock block : toBlocks) {
			str += block.toHex();
		}
		return str;
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		producerID = 0;
		createBlocks();
		int offset = 14;
		for(TT141xTOBlock block : toBlocks) {
			offset = block.fromHex(hex, offset);
		}
	}

	@Override
	public String fieldsToString() {
		String s = super.fieldsToString();
		for(int i = 0; i < toBlocks.length; i++) {
			s += toBlocks[i].fieldsToString(i + 1);
		}
		return s;
	}
}
