package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Logimat error list TT7037 (0x1B85) to MFS. Layout in bytes: header 0-9, requestID 10,
 * producerID 14, numberOfBlocks 16, then up to 3 error blocks of 24 bytes ({@link TT7037Block})
 * from byte 18, zero padding up to 100.
 */
public class TT7037 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	/** Error blocks that fit into one telegram. */
	public static final int MAX_BLOCKS = 3;

	protected TT7037Block[] blocks = new TT7037Block[0];

	public TT7037() {
		super();
		this.telegramType = 7037;
		this.subType = 0;
		this.version = 0;
	}

	@Override
	public String fieldsToString() {
		String s = super.fieldsToString() + " numberOfBlocks=" + blocks.length + ",";
		for (int i = 0; i < blocks.length; i++) {
			s += " " + blocks[i].fieldsToString(i) + ",";
		}
		return s;
	}

	@Override
	public String toHex() {
		int count = Math.min(blocks.length, MAX_BLOCKS);
		String hex = insertIntIntoHex(super.toHex(), count, 2);
		for (int i = 0; i < count; i++) {
			hex += blocks[i].toHex();
		}
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);
		blocks = new TT7037Block[Math.min(extractIntFromHex(hex, 16, 2), MAX_BLOCKS)];
		int offset = 18;
		for (int i = 0; i < blocks.length; i++) {
			blocks[i] = new TT7037Block();
			offset = blocks[i].fromHex(hex, offset);
		}
	}

	public TT7037Block[] getBlocks() {
		return blocks;
	}

	public void setBlocks(TT7037Block[] blocks) {
		this.blocks = blocks;
	}
}
