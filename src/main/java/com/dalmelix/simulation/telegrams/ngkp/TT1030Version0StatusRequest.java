/*
 * Represents a version-0 status request of telegram type 1030 on topic 1. After the six header
 * fields it carries a long request ID and eight boolean flags. toHex writes the ID with width 4 at
 * offset 12 and the flags with width 1 at offset 16, then pads the string with '0' to 200
 * characters. fromHex reads back the same offsets, and getContentOffset and getContentLength
 * report the position and width of the flag field.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1030Version0StatusRequest extends NGKPTopicTelegram {
	private static final long serialVersionUID = 1L;
	
	protected long statusRequestID;
	protected boolean[] statusRequestFlags;

	public TT1030Version0StatusRequest() {
		super();
		/* DO NOT CHANGE: set defaults */
		this.senderID = 201;
		this.receiverID = 0;
		this.telegramType = 1030; //0x0406
		this.subType = 0;
		this.version = 0;
		this.topic = 1;
		this.requestID = 0;
		this.producerID = 0;
		// statusRequestId, with a lower-case d, is not declared in this class and so comes from a
		// superclass. statusRequestID, the next line, is this class's own field, and it is the one
		// that toHex, fromHex and the accessors use.
		this.statusRequestId = 0;
		this.statusRequestID = 0L;
		// fromHex writes the flags into whatever array is current rather than allocating a new
		// one. An array passed to setStatusRequestFlags therefore takes over this role as well.
		this.statusRequestFlags = new boolean[8];
	}


	/**
	 * fieldsToString
	 * 
	 * @return String
	 */
	@Override
	public String fieldsToString() {
		// The text is built here in full, without super.fieldsToString, so it shows only the
		// fields listed.
		String s = "senderID="   + this.senderID + ",";
		s += " receiverID="      + this.receiverID + ",";
		s += " telegramType="    + this.telegramType + ",";
		s += " subType="         + this.subType + ",";
		s += " version="         + this.version + ",";
		s += " topic="           + this.topic + ",";
		s += " statusRequestID=" + this.statusRequestID + ",";
		s += " statusRequestFlags=" + bitsToString(this.statusRequestFlags);

		return s;
	}
	
	@Override
	public String toHex() {
		String hex = "";
		hex = insertIntIntoHex(hex, this.senderID, 2);
		hex = insertIntIntoHex(hex, this.receiverID, 2);
		hex = insertIntIntoHex(hex, this.telegramType, 2);
		hex = insertIntIntoHex(hex, this.subType, 2);
		hex = insertIntIntoHex(hex, this.version, 2);
		hex = insertIntIntoHex(hex, this.topic, 2);
		
		hex = insertLongIntoHex(hex, this.statusRequestID, 4);

		hex = insertBitsIntoHex(hex, this.statusRequestFlags, 1);

		// The result is padded with '0' to 200 hex characters, the 100 octets of the telegram.
		hex = rightPad(hex, '0', 200);
		
		return hex;
	}
	
	@Override
	public void fromHex(String hex) {
		this.senderID = extractIntFromHex(hex, 0, 2);
		this.receiverID = extractIntFromHex(hex, 2, 2);
		this.telegramType = extractIntFromHex(hex, 4, 2);
		this.subType = extractIntFromHex(hex, 6, 2);
		this.version = extractIntFromHex(hex, 8, 2);
		this.topic = extractIntFromHex(hex, 10, 2);
		
		this.statusRequestID = extractLongFromHex(hex, 12, 4);
		
		// The offset is 16 because the 4-wide ID starts at 12, and 12 + 4 = 16. These are the same
		// offset and width that getContentOffset and getContentLength return.
		extractBitsFromHex(hex, this.statusRequestFlags, 16, 1);
	}
	
	
	public long getStatusRequestID() {
		return statusRequestID;
	}

	public void setStatusRequestID(long statusRequestID) {
		this.statusRequestID = statusRequestID;
	}
	
	public void setStatusRequestFlags(boolean[] statusRequestFlags) {
		this.statusRequestFlags = statusRequestFlags;
	}
	
	public boolean[] getStatusRequestFlags() {
		return statusRequestFlags;
	}
	
	@Override
	public int getContentLength() {
		return 1;
	}
	
	@Override
	public int getContentOffset() {
		return 16;
	}

}
