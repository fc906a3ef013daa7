package com.dalmelix.simulation.telegrams.ngkp;

public class TT1253Version1 extends NGKPTelegram{

	private static final long serialVersionUID = 1L;
	public static final String TT1253_VERSION_1 = "TT1253_VERSION_1";
	
	//default attributes
	protected int topic;
	protected long statusRequestID;
	
	//topic-specific attributes
	protected int dsNumber;
	protected boolean[] dsStatus1;
	protected boolean[] dsStatus2;
	protected boolean[] dsStatus3;
	protected boolean[] dsStatus4;
	
	/**
	 * Each status array holds eight entries, one per bit of its single byte.
	 */
	public TT1253Version1() {
		super();
		telegramType = 1253;
		subType = 0;
		version = 1;
		
		//topic specific fields
		statusRequestID = 0L;
		dsNumber = 0;
		dsStatus1 = new boolean[8];
		dsStatus2 = new boolean[8];
		dsStatus3 = new boolean[8];
		dsStatus4 = new boolean[8];
	}
	
	@Override
	public String fieldsToString() {
		String str = super.fieldsToString();
		str += " topic=" + topic + ", statusRequestID=" + statusRequestID;
		// Only topic 1 carries dsNumber and the four status bytes, so they are shown only then.
		if( topic == 0x01 ) str += ", dsNumber=" + dsNumber + ", dsStatus1=" + bitsToString(dsStatus1) + ", dsStatus2=" + bitsToString(dsStatus2) 
				 + ", dsStatus3=" + bitsToString(dsStatus3) + ", dsStatus4=" + bitsToString(dsStatus4);
		return str;
	}

	@Override
	public String toHex() {
		String str = super.toHex();

		//cut last 6 bytes from string, do not build 
		//because  base class uses these to insert length of telegram
		str = str.substring(0,str.length() - 12);

		// Same order that fromHex reads: topic at byte 10, ID at 12, and for topic 1 dsNumber at
		// 16 and the status bytes at 18 to 21.
		str = insertIntIntoHex(str, topic, 2);
		str = insertLongIntoHex(str, statusRequestID, 4);
		if( topic == 0x01 ) {
			str = insertIntIntoHex(str, dsNumber, 2);
			str = insertBitsIntoHex(str, dsStatus1, 1);
			str = insertBitsIntoHex(str, dsStatus2, 1);
			str = insertBitsIntoHex(str, dsStatus3, 1);
			str = insertBitsIntoHex(str, dsStatus4, 1);
		}

		// Pads to 100 bytes. Topic 1 ends at byte 22, leaving 78 zero bytes; other topics end at
		// 16, leaving 84.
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
			// Other topics leave dsNumber and the status arrays at their previous values.
			dsNumber = extractIntFromHex(hex, 16, 2);
			// New arrays, so parsing never writes into an array a caller passed to a setter.
			dsStatus1 = new boolean[8];
			dsStatus2 = new boolean[8];
			dsStatus3 = new boolean[8];
			dsStatus4 = new boolean[8];
			extractBitsFromHex(hex, dsStatus1, 18, 1);
			extractBitsFromHex(hex, dsStatus2, 19, 1);
			extractBitsFromHex(hex, dsStatus3, 20, 1);
			extractBitsFromHex(hex, dsStatus4, 21, 1);
		}
	}

	/**
	 * set dle docu:
	 * <br>
	 * Topic
	 * Selects the category of information that is to be reported on the point. Within a category, the content is further specified in the status flags.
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
	 * Unique identification of the point status request and the related response telegrams. It is assigned by the SSN.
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
	 * Byte 16 and 17.
	 * The value is the --1 number of the DS of the SSN, the data for this DS will be reported in the subsequent fields.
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
	 * DS Status 1
	 * <br>Byte 18 BIT Meaning
	 * <br>0     Switch Failure
	 * <br>1     Switch End Position -
	 * <br>Switch End Position +
	 * <br>2     Switch Position -
	 * <br>3     Switch Position +
	 * <br>4     reserved
	 * <br>5     reserved
	 * <br>6     reserved
	 * <br>7     reserved
	 * @param dsStatus1
	 */
	public void setDsStatus1(boolean[] dsStatus1) {
		// Keeps the caller's array by reference; the getters likewise return the live arrays.
		this.dsStatus1 = dsStatus1;
	}
	
	public boolean[] getDsStatus1() {
		return dsStatus1;
	}
	
	/**
	 * set dle docu:
	 * <br>
	 * DS Status 2
	 * <br>Byte 19 BIT Meaning
	 * <br>0,7  reserved
	 * @param dsStatus2
	 */
	public void setDsStatus2(boolean[] dsStatus2) {
		this.dsStatus2 = dsStatus2;
	}
	
	public boolean[] getDsStatus2() {
		return dsStatus2;
	}
	
	/**
	 * set dle docu:
	 * <br>
	 * DS Status 3
	 * <br>Byte 20 BIT Meaning
	 * <br>0  not occupied
	 * <br>1  occupied
	 * <br>2,7  reserved
	 * @param dsStatus3
	 */
	public void setDsStatus3(boolean[] dsStatus3) {
		this.dsStatus3 = dsStatus3;
	}
	
	public boolean[] getDsStatus3() {
		return dsStatus3;
	}
	
	/**
	 * set dle docu:
	 * <br>
	 * DS Status 4
	 * <br>Byte 21 BIT Meaning
	 * <br>0  not occupied
	 * <br>1  occupied
	 * <br>2,7  reserved
	 * @param dsStatus4
	 */
	public void setDsStatus4(boolean[] dsStatus4) {
		this.dsStatus4 = dsStatus4;
	}
	
	public boolean[] getDsStatus4() {
		return dsStatus4;
	}

}
