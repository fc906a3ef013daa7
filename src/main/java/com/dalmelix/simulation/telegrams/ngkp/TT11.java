/*
 * Encodes and decodes a telegram of type 11 as a hex string. The string holds a 4-byte header of
 * sender, receiver, type and producer, followed by a fixed array of order blocks that serialise
 * themselves. toHex appends the header and then each block in array order. fromHex reads the
 * header, then passes a running byte offset from block to block, so blocks are read in the order
 * they are written.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Old-style SRM order telegram 11 (1-byte header): sender(1) receiver(1) type(1) producer(1),
 * then NUMBER_OF_BLOCKS order blocks (TT11Block, 37 bytes each) from byte 4.
 */
public class TT11 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;

	public static final int NUMBER_OF_BLOCKS = 4;

	protected TT11Block[] toBlocks;

	public TT11() {
		super();
		this.telegramType = 11;
		this.producerID = 201;
		// The constructor fills every slot, so toHex and fromHex can call each block without a
		// null check.
		toBlocks = new TT11Block[NUMBER_OF_BLOCKS];
		for(int i = 0; i < toBlocks.length; i++) {
			toBlocks[i] = new TT11Block();
		}
	}

	@Override
	public String toHex() {
		String hex = "";
		hex = insertIntIntoHex(hex, senderID, 1);
		hex = insertIntIntoHex(hex, receiverID, 1);
		hex = insertIntIntoHex(hex, telegramType, 1);
		hex = insertIntIntoHex(hex, producerID, 1);
		for(TT11Block block : toBlocks) {
			hex += block.toHex();
		}
		return rightPad(hex, '0', 200);
	}

	@Override
	public void fromHex(String hex) {
		senderID = extractIntFromHex(hex, 0, 1);
		receiverID = extractIntFromHex(hex, 1, 1);
		telegramType = extractIntFromHex(hex, 2, 1);
		producerID = extractIntFromHex(hex, 3, 1);
		// Byte offset of the first block. Each block returns the offset behind its 37 bytes, so 4
		// becomes 41, 78, 115 and finally 152.
		int offset = 4;
		for(TT11Block block : toBlocks) {
			offset = block.fromHex(hex, offset);
		}
	}

	@Override
	public String fieldsToString() {
		String s = "senderID=" + senderID + ", receiverID=" + receiverID + ", telegramType=" + telegramType + ", producerID=" + producerID + ",";
		for(int i = 0; i < toBlocks.length; i++) {
			s += toBlocks[i].fieldsToString(i + 1);
		}
		return s;
	}

	public TT11Block[] getToBlocks() {
		return toBlocks;
	}

	public void setToBlocks(TT11Block[] toBlocks) {
		this.toBlocks = toBlocks;
	}
}
