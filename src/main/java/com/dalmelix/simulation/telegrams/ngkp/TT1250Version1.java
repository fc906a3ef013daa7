package com.dalmelix.simulation.telegrams.ngkp;

/**
 * Class representing the TT1250 telegram in version 1
 */
public class TT1250Version1 extends NGKPTelegram {

	private static final long serialVersionUID = 1L;
	public static final String TT1250_VERSION_1 = "TT1250_VERSION_1";

	//default attributes
	protected int topic;
	protected long statusRequestID;

	//topic-specific attributes
	protected int dsNumber;
	protected boolean[] statusRequestFlagsDS1;
	protected boolean[] statusRequestFlagsDS2;

	/**
	 * Each flag array holds eight entries, one per bit of the single byte it takes in toHex.
	 */
	public TT1250Version1() {
		super();
		telegramType = 1250;
		subType = 0;
		version = 1;

		//topic specific fields
		statusRequestID = 0L;
		dsNumber = 0;
		statusRequestFlagsDS1 = new boolean[8];
		statusRequestFlagsDS2 = new boolean[8];
	}

	@Override
	public String fieldsToString() {
		String str = super.fieldsToString();
		str += " topic=" + topic + ", statusRequestID=" + statusRequestID;
		// Topic-specific fields are shown only for topic 1, matching what toHex writes.
		if( topic == 0x01 ) str += ", dsNumber=" + dsNumber + ", statusRequestFlagsDS1=" + bitsToString(statusRequestFlagsDS1) + ", statusRequestFlagsDS2=" + bitsToString(statusRequestFlagsDS2);
		return str;
	}

	@Override
	public String toHex() {
		String str = super.toHex();

		//cut last 6 bytes from string, do not build 
		//because  base class uses these to insert length of telegram
		str = str.substring(0,str.length() - 12);

		// Written in the order fromHex reads them: topic at byte 10, ID at 12, then for topic 1
		// dsNumber at 16 and the flag bytes at 18 and 19.
		str = insertIntIntoHex(str, topic, 2);
		str = insertLongIntoHex(str, statusRequestID, 4);
		if( topic == 0x01 ) {
			str = insertIntIntoHex(str, dsNumber, 2);
			str = insertBitsIntoHex(str, statusRequestFlagsDS1, 1);
			str = insertBitsIntoHex(str, statusRequestFlagsDS2, 1);	
		}

		// Pads with zero bytes to a fixed 100-byte telegram. For topic 1 the body ends at byte 20,
		// so 80 zero bytes follow; for other topics it ends at 16, so 84 follow.
		int usedAmountOfBytes = str.length() / 2;
		int unusedAmountOfBytes = 100 - usedAmountOfBytes;

		str = insertIntIntoHex(str, 0, unusedAmountOfBytes);

		return str;
	}

	@Override
	public void fromHex(String hex) {
		super.fromHex(hex);

		/**
		 * default fields
		 */
		topic = extractIntFromHex(hex, 10, 2);
		statusRequestID = extractLongFromHex(hex, 12, 4);

		/**
		 * topic = 1 - Request for all status information of a point
		 */

		if( topic == 0x01 ) {
			// For any other topic, dsNumber and both flag arrays keep the values they held before
			// this call.
			dsNumber = extractIntFromHex(hex, 16, 2);
			// Fresh arrays, so parsing does not write into an array handed in through a setter.
			statusRequestFlagsDS1 = new boolean[8];
			statusRequestFlagsDS2 = new boolean[8];
			extractBitsFromHex(hex, statusRequestFlagsDS1, 18, 1);
			extractBitsFromHex(hex, statusRequestFlagsDS2, 19, 1);
		}
	}

	/**
	 * set dle docu:
	 * <br>
	 * Topic
	 * Selects the category of information that is to be reported on the point. 
	 * Within a category, the content is further specified in the status flags.
	 * @param topic <p>
	 * 0 No selection (information on point is not available).
	 * <br>1 Status information for a point.
	 * <br>2-255  Reserved for future extensions
	 */
	public void setTopic(int topic) {
		this.topic = topic;
	}

	public int getTopic() {
		return topic;
	}


	/**
	 * set dle docu:
	 * <br>
	 * Point Status Request ID
	 * Unique identification of the point status request and the related response telegrams. 
	 * It is assigned by the SSN.
	 * @param statusRequestID
	 */
	public void setStatusRequestID(long statusRequestID) {
		this.statusRequestID = statusRequestID;
	}

	public long getStatusRequestID() {
		return statusRequestID;
	}

	/**
	 * set dle docu:
	 * <br>
	 * DS Number
	 * Bytes 16 and 17. The value is the -1 number of the DS of the SSN, 
	 * the data for this DS will be reported in the subsequent fields.
	 * @param dsNumber
	 */
	public void setDsNumber(int dsNumber) {
		this.dsNumber = dsNumber;
	}

	public int getDsNumber() {
		return dsNumber;
	}


	/**
	 * set dle docu:
	 * <br>
	 * Status Request Flags DS1
	 * <br> By this flag, status messages are requested.
	 * @param statusRequestFlagsDS1 ------Meaning
	 * <br>bit 0:  RC summary 
	 * <br>bit 1:  Occupancy Status Request
	 * <br>bit 2:  Trip Status Request
	 * <br>bit 3:  not used
	 * <br>bit 4:  Point Status Request
	 * <br>bit 5:  not used
	 * <br>bit 6:  not used
	 * <br>bit 7:  not used
	 */
	public void setStatusRequestFlagsDS1(boolean[] statusRequestFlagsDS1) {
		// Stores the caller's array itself, so later changes to that array alter what toHex
		// writes.
		this.statusRequestFlagsDS1 = statusRequestFlagsDS1;
	}

	/**
	 * Returns the live array; writing into it changes this telegram.
	 */
	public boolean[] getStatusRequestFlagsDS1() {
		return statusRequestFlagsDS1;
	}

	/**
	 * set dle docu:
	 * <br>
	 * Status Request Flags DS2
	 * <br> By this flag, status messages are requested.
	 * @param statusRequestFlagsDS2  ----- Meaning
	 * <br>bit 0:  not used
	 * <br>bit 1:  not used
	 * <br>bit 2:  not used
	 * <br>bit 3:  not used
	 * <br>bit 4:  not used
	 * <br>bit 5:  not used
	 * <br>bit 6:  not used
	 * <br>bit 7:  not used
	 */
	public void setStatusRequestFlagsDS2(boolean[] statusRequestFlagsDS2) {
		this.statusRequestFlagsDS2 = statusRequestFlagsDS2;
	}

	public boolean[] getStatusRequestFlagsDS2() {
		return statusRequestFlagsDS2;
	}




}
