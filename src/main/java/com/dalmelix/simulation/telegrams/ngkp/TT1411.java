package com.dalmelix.simulation.telegrams.ngkp;

/**
 * SRM order telegram 1411 (sent by the host, returned with the acknowledge codes filled in).
 * Layout in bytes: 0-13 header with requestID at 10, 14 movementOptions, 15 movementOptionsX,
 * 16 movementOptionsZ, 17 reserve, TO blocks (TT1411TOBlock) from byte 18. The subclasses fix
 * the subtype and the number of TO and TU blocks.
 */
public abstract class TT1411 extends TT141x {

	private static final long serialVersionUID = 1L;

	/** 0 = full speed, 1..5 = 90..50 % */
	protected int movementOptions;
	/** X acceleration in percent (30..100) */
	protected int movementOptionsX;
	/** Z acceleration in percent (30..100) */
	protected int movementOptionsZ;

	public TT1411() {
		super();
		this.telegramType = 1411;
		this.version = 1;
		createBlocks();
	}

	private void createBlocks() {
		toBlocks = new TT1411TOBlock[getNumberOfTOBlocks()];
		for(int i = 0; i < toBlocks.length; i++) {
			toBlocks[i] = new TT1411TOBlock(this);
		}
	}

	@Override
	public String toHex() {
		String str = super.toHex();
		str = str.substring(0, str.length() - 4);
		str = insertIntIntoHex(str, movementOptions, 1);
		str = insertIntIntoHex(str, movementOptionsX, 1);
		str = insertIntIntoHex(str, movementOptionsZ, 1);
		str = insertIntIntoHex(str, 0, 1);
		for(TT141xTOBlock block : toBlocks) {
			str += block.toHex();
		}
		return str;
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		producerID = 0;
		movementOptions = extractIntFromHex(hex, 14, 1);
		movementOptionsX = extractIntFromHex(hex, 15, 1);
		movementOptionsZ = extractIntFromHex(hex, 16, 1);
		createBlocks();
		int offset = 18;
		for(TT141xTOBlock block : toBlocks) {
			offset = block.fromHex(hex, offset);
		}
	}

	@Override
	public String fieldsToString() {
		String s = super.fieldsToString() + " movementOptions=" + movementOptions + ", movementOptionsX=" + movementOptionsX
				+ ", movementOptionsZ=" + movementOptionsZ + ",";
		for(int i = 0; i < toBlocks.length; i++) {
			s += toBlocks[i].fieldsToString(i + 1);
		}
		return s;
	}

	public int getMovementOptions() {
		return movementOptions;
	}

	public void setMovementOptions(int movementOptions) {
		this.movementOptions = movementOptions;
	}

	public int getMovementOptionsX() {
		return movementOptionsX;
	}

	public void setMovementOptionsX(int movementOptionsX) {
		this.movementOptionsX = movementOptionsX;
	}

	public int getMovementOptionsZ() {
		return movementOptionsZ;
	}

	public void setMovementOptionsZ(int movementOptionsZ) {
		this.movementOptionsZ = movementOptionsZ;
	}
}
