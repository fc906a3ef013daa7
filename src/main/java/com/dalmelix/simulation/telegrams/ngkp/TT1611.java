package com.dalmelix.simulation.telegrams.ngkp;

/**
 * EMS (electric monorail) transport telegram TT1611 (0x064B): transport orders, follow-ups,
 * updates and deletes from MFS and the vehicle acknowledges. Layout in bytes: header 0-9,
 * requestID 10, producerID 14, movementOptions 16 (0 none, 1 reduced acceleration, 2 reduced
 * speed), then the TO blocks ({@link TT1611TOBlock}) from byte 18, each followed by its TU blocks;
 * zero padding up to at least 100 bytes. Subtype 1010 has one TO block with one TU block.
 */
public class TT1611 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	protected int movementOptions;
	protected TT1611TOBlock[] toBlocks;

	public TT1611() {
		super();
		this.telegramType = 1611; // 0x064B
		this.toBlocks = createBlocks();
	}

	/** @return new TO blocks, getNumberOfTOBlocks() of them with getNumberOfTUBlocks() TU blocks each */
	protected TT1611TOBlock[] createBlocks() {
		TT1611TOBlock[] blocks = new TT1611TOBlock[getNumberOfTOBlocks()];
		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = new TT1611TOBlock(getNumberOfTUBlocks());
		}
		return blocks;
	}

	public int getNumberOfTOBlocks() {
		return 1;
	}

	public int getNumberOfTUBlocks() {
		return 1;
	}

	@Override
	public String fieldsToString() {
		String s = super.fieldsToString() + " movementOptions=" + movementOptions + ",";
		for (int i = 0; i < toBlocks.length; i++) {
			s += toBlocks[i].fieldsToString(i + 1);
		}
		return s;
	}

	@Override
	public String toHex() {
		String hex = super.toHex();
		hex = insertIntIntoHex(hex, movementOptions, 2);
		for (TT1611TOBlock block : toBlocks) {
			hex += block.toHex();
		}
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		movementOptions = extractIntFromHex(hex, 16, 2);
		toBlocks = createBlocks();
		int offset = 18;
		for (TT1611TOBlock block : toBlocks) {
			offset = block.fromHex(hex, offset);
		}
	}

	public TT1611TOBlock getFirstBlock() {
		return toBlocks[0];
	}

	/** @return the source id of the first TO block */
	public String getSourceID() {
		return getFirstBlock().getSourceID();
	}

	/** @return the destination id of the first TO block */
	public String getDestinationID() {
		return getFirstBlock().getDestinationID();
	}

	public int getMovementOptions() {
		return movementOptions;
	}

	public void setMovementOptions(int movementOptions) {
		this.movementOptions = movementOptions;
	}

	public TT1611TOBlock[] getToBlocks() {
		return toBlocks;
	}

	public void setToBlocks(TT1611TOBlock[] toBlocks) {
		this.toBlocks = toBlocks;
	}
}
