/*
 * Represents telegram type 817 with subtype 0 and version 0. After the sender, receiver, type,
 * subtype and version header, it carries nine int fields: a reserve value, an acknowledge value
 * and seven wrong-something values. toHex writes all fourteen fields in a fixed order, each with
 * width 2. fromHex reads them back at offsets that step by 2 in the same order. Because the two
 * methods share that layout implicitly, adding, removing or reordering a field means changing both
 * methods together, and also fieldsToString if it should still show every field.
 */
package com.dalmelix.simulation.telegrams.ngkp;

/**
 * <p>
 * Title: NGKP TT0817
 * </p>
 */
public class TT0817 extends NGKPTelegram {
	private static final long serialVersionUID = 1L;
	
	protected int reserve;
	protected int acknowledge;
	protected int wrongLength;
	protected int wrongSenderId;
	protected int wrongReceiverId;
	protected int wrongType;
	protected int wrongSubtype;
	protected int wrongVersion;
	protected int wrongTopic;

	
	public TT0817() {
		super();
		/* DO NOT CHANGE: set defaults */
		this.subType = 0;
		this.version = 0;
		this.telegramType = 817; //0x0331
		this.acknowledge = 0;
		this.wrongLength = 0;
		this.wrongSenderId = 0;
		this.wrongReceiverId = 0;
		this.wrongType = 0;
		this.wrongSubtype = 0;
		this.wrongTopic = 0;
	}


	/**
	 * fieldsToString
	 * 
	 * @return String
	 */
	@Override
	public String fieldsToString() {
		// The subclass fields follow whatever super.fieldsToString produces, and the closing
		// bracket is added here.
		return super.fieldsToString()
				+ " reserve=" + this.reserve
				+ ", acknowledge=" + this.acknowledge
				+ ", wrongLength=" + this.wrongLength
				+ ", wrongSenderId=" + this.wrongSenderId
				+ ", wrongReceiverId=" + this.wrongReceiverId
				+ ", wrongType=" + this.wrongType
				+ ", wrongSubtype=" + this.wrongSubtype
				+ ", wrongVersion=" + this.wrongVersion
				+ ", wrongTopic=" + this.wrongTopic
				+ "]";
	}
	
	@Override
	public String toHex() {
		// The calls run in wire order. Field k in this sequence, counting from zero, is the one
		// fromHex reads at offset 2·k. Unlike the status request telegram, no padding is added, so
		// the result holds only these fourteen fields.
		String hex = "";
		hex = insertIntIntoHex(hex, this.senderID, 2);
		hex = insertIntIntoHex(hex, this.receiverID, 2);
		hex = insertIntIntoHex(hex, this.telegramType, 2);
		hex = insertIntIntoHex(hex, this.subType, 2);
		hex = insertIntIntoHex(hex, this.version, 2);
		
		hex = insertIntIntoHex(hex, this.reserve, 2);
		hex = insertIntIntoHex(hex, this.acknowledge, 2);
		hex = insertIntIntoHex(hex, this.wrongLength, 2);
		hex = insertIntIntoHex(hex, this.wrongSenderId, 2);
		hex = insertIntIntoHex(hex, this.wrongReceiverId, 2);
		hex = insertIntIntoHex(hex, this.wrongType, 2);
		hex = insertIntIntoHex(hex, this.wrongSubtype, 2);
		hex = insertIntIntoHex(hex, this.wrongVersion, 2);
		hex = insertIntIntoHex(hex, this.wrongTopic, 2);
		
		return hex;
	}
	
	@Override
	public void fromHex(String hex) {
		// Every field is read with width 2 at twice its index in toHex's sequence. For example,
		// wrongTopic is the fourteenth field, index 13, so it is read at 13 × 2 = 26.
		this.senderID = extractIntFromHex(hex, 0, 2);
		this.receiverID = extractIntFromHex(hex, 2, 2);
		this.telegramType = extractIntFromHex(hex, 4, 2);
		this.subType = extractIntFromHex(hex, 6, 2);
		this.version = extractIntFromHex(hex, 8, 2);
		
		this.reserve = extractIntFromHex(hex, 10, 2);
		this.acknowledge = extractIntFromHex(hex, 12, 2);
		this.wrongLength = extractIntFromHex(hex, 14, 2);
		this.wrongSenderId = extractIntFromHex(hex, 16, 2);
		this.wrongReceiverId = extractIntFromHex(hex, 18, 2);
		this.wrongType = extractIntFromHex(hex, 20, 2);
		this.wrongSubtype = extractIntFromHex(hex, 22, 2);
		this.wrongVersion = extractIntFromHex(hex, 24, 2);
		this.wrongTopic = extractIntFromHex(hex, 26, 2);
	}
	
	/**
	 * The accessors store and return the values unchecked. Whether a value fits a width-2 field is
	 * left to insertIntIntoHex when toHex runs.
	 */
	public int getReserve() {
		return reserve;
	}


	public void setReserve(int reserve) {
		this.reserve = reserve;
	}


	public int getAcknowledge() {
		return acknowledge;
	}


	public void setAcknowledge(int acknowledge) {
		this.acknowledge = acknowledge;
	}


	public int getWrongLength() {
		return wrongLength;
	}


	public void setWrongLength(int wrongLength) {
		this.wrongLength = wrongLength;
	}


	public int getWrongSenderId() {
		return wrongSenderId;
	}


	public void setWrongSenderId(int wrongSenderId) {
		this.wrongSenderId = wrongSenderId;
	}


	public int getWrongReceiverId() {
		return wrongReceiverId;
	}


	public void setWrongReceiverId(int wrongReceiverId) {
		this.wrongReceiverId = wrongReceiverId;
	}


	public int getWrongType() {
		return wrongType;
	}


	public void setWrongType(int wrongType) {
		this.wrongType = wrongType;
	}


	public int getWrongSubtype() {
		return wrongSubtype;
	}


	public void setWrongSubtype(int wrongSubtype) {
		this.wrongSubtype = wrongSubtype;
	}


	public int getWrongVersion() {
		return wrongVersion;
	}


	public void setWrongVersion(int wrongVersion) {
		this.wrongVersion = wrongVersion;
	}


	public int getWrongTopic() {
		return wrongTopic;
	}


	public void setWrongTopic(int wrongTopic) {
		this.wrongTopic = wrongTopic;
	}
	
	
}
