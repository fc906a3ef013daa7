/*
 * Models telegram type 110 and converts it to and from a hex string padded to 200 characters. Its
 * header uses one byte each for sender, receiver, type and producer. A 2-byte MRS number follows,
 * then five two-character codes held as strings and six one-byte aisle values. The status
 * constants are what isOrderStatus1 and isOrderStatus2 compare the order status codes against.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT110 extends NGKPTelegram
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * MOVEMENT_REQUEST and OK_MOVEMENT_FINISHED share the code "01". Which meaning applies depends
	 * on the field: isOrderStatus1 checks orderStatus1 and isOrderStatus2 checks orderStatus2.
	 */
	public static final String MOVEMENT_REQUEST 	  = "01";
	public static final String OK_MOVEMENT_FINISHED   = "01";
	public static final String TELEGRAM_TRANSFER_FAILED = "31";
	public static final String GENERAL_SYNTAX_ERROR 	= "41";
	public static final String ORDER_NOT_FOR_THIS_MRS   = "60";
	public static final String PLAUSIBILITY_ERROR		= "70";
	public static final String BUFFER_FULL				= "81";
	public static final String DATA_ORDER_DELETED		= "24";
	public static final String NO_RELEASE				= "50";
	
	/** The MRS number */
	protected int mfsId;
	/** The global order type (0G-FF) */
	protected String globalOrderType;
	/** The sub number (00-FF) or (00-1F)*/
	protected String subNumberForOrder;

	protected String orderStatus1;
	protected String orderStatus2;
	protected String orderStatus3;
	/** The number of aisles to be opened */
	protected int numberOfAislesToBeOpened;
	/** reserve field */
	protected int reserve;
	/** The Target position for the aisle to be opened (old style addressing) */
	protected int firstAisleToOpen_Old;
	/** The Target position for the aisle to be opened in new reduced addressing (SCS Number only) */
	protected int firstAisleToOpen_New;
	/** The Target position for the second aisle to be opened (old style addressing) */
	protected int secondAisleToOpen_Old;
	/** The Target position for the second aisle to be opened in new reduced addressing (SCS Number only) */
	protected int secondAisleToOpen_New;

	/**
	 * Defaults give producer 201, type 110, global order type "0G" and "00" for the sub number and
	 * all three status codes. Neither status check matches a freshly built telegram, since "00" is
	 * none of the listed codes.
	 */
	public TT110()
	{
		super();
		senderID	= 0;
		receiverID	= 0;
		producerID  = 201;
		telegramType = 110;
		mfsId		 = 0;
		globalOrderType = "0G";
		subNumberForOrder = "00";
		orderStatus1 = "00";
		orderStatus2 = "00";
		orderStatus3 = "00";
		numberOfAislesToBeOpened = 0;
		reserve = 0;
		firstAisleToOpen_Old = 0;
		firstAisleToOpen_New = 0;
		secondAisleToOpen_Old = 0;
		secondAisleToOpen_New = 0;
	}

	@Override
	public String toString()
	{
		// Appends this class's fields to the parent's text; unlike the 1034 telegram's
		// fieldsToString, the result ends with a trailing comma.
		return super.toString()+
						 " mfsId=" + mfsId + ", globalOrderType=" + globalOrderType +
						 ", subNumberForOrder=" + subNumberForOrder + ", orderStatus1=" + orderStatus1 +
						 ", orderStatus2=" + orderStatus2 + ", orderStatus3=" + orderStatus3 +
						 ", numberOfAislesToBeOpened=" + numberOfAislesToBeOpened +
						 ", reserve=" + reserve + ", firstAisleToOpen_Old=" + firstAisleToOpen_Old +
						 ", firstAisleToOpen_New=" + firstAisleToOpen_New + ", secondAisleToOpen_Old=" + secondAisleToOpen_Old +
						 ", secondAisleToOpen_New=" + secondAisleToOpen_New + ",";
	}
	

	/**
	 * Writes fields in the order fromHex reads them: bytes 0 to 3 are the header, 4 and 5 the MRS
	 * number, 6 to 15 the five codes at two bytes each, and 16 to 21 the aisle values. fromHex
	 * reads each code from a fixed 2-byte slot.
	 */
	@Override
	public String toHex()
	{
		String hex = "";

		hex = insertIntIntoHex(hex, senderID, 1);
		hex = insertIntIntoHex(hex, receiverID, 1);
		hex = insertIntIntoHex(hex, telegramType, 1);
		hex = insertIntIntoHex(hex, producerID, 1);
		hex = insertIntIntoHex(hex, mfsId, 2);
		hex = insertStringIntoHex(hex, globalOrderType);
		hex = insertStringIntoHex(hex, subNumberForOrder);
		hex = insertStringIntoHex(hex, orderStatus1);
		hex = insertStringIntoHex(hex, orderStatus2);
		hex = insertStringIntoHex(hex, orderStatus3);
		hex = insertIntIntoHex(hex, numberOfAislesToBeOpened, 1);
		hex = insertIntIntoHex(hex, reserve, 1);
		hex = insertIntIntoHex(hex, firstAisleToOpen_Old, 1);
		hex = insertIntIntoHex(hex, firstAisleToOpen_New, 1);
		hex = insertIntIntoHex(hex, secondAisleToOpen_Old, 1);
		hex = insertIntIntoHex(hex, secondAisleToOpen_New, 1);

		// The 22 bytes of fields take 44 characters; the remaining 156 characters are '0' padding.
		hex = rightPad(hex, '0', 200); // fill telegram up to 100 octets

		return hex;
	}

	/**
	 * Offsets are byte positions matching toHex. All header fields, including producerID, are
	 * overwritten from the input, and bytes from 22 on, the padding, are not read.
	 */
	@Override
	public void fromHex(String hex)
	{
		senderID = extractIntFromHex(hex, 0, 1);
		receiverID = extractIntFromHex(hex, 1, 1);
		telegramType = extractIntFromHex(hex, 2, 1);
		producerID = extractIntFromHex(hex, 3, 1);
		mfsId = extractIntFromHex(hex, 4, 2);
		globalOrderType = extractStringFromHex(hex, 6, 2);
		subNumberForOrder = extractStringFromHex(hex, 8, 2);
		orderStatus1 = extractStringFromHex(hex, 10, 2);
		orderStatus2 = extractStringFromHex(hex, 12, 2);
		orderStatus3 = extractStringFromHex(hex, 14, 2);
		numberOfAislesToBeOpened = extractIntFromHex(hex, 16, 1);
		reserve = extractIntFromHex(hex, 17, 1);
		firstAisleToOpen_Old = extractIntFromHex(hex, 18, 1);
		firstAisleToOpen_New = extractIntFromHex(hex, 19, 1);
		secondAisleToOpen_Old = extractIntFromHex(hex, 20, 1);
		secondAisleToOpen_New = extractIntFromHex(hex, 21, 1);
	}

	/**
	 * True only when orderStatus1 is "01". Because equals is called on the field, a null set
	 * through setOrderStatus1 makes this throw NullPointerException.
	 */
	public boolean isOrderStatus1() {
		return orderStatus1.equals(MOVEMENT_REQUEST);
	}
	
	/**
	 * Accepts eight result codes: 01, 31, 41, 60, 70, 81, 24 and 50. For example, "24" gives true
	 * while the default "00" gives false. Like isOrderStatus1, it calls equals on the field, so
	 * orderStatus2 must not be null.
	 */
	public boolean isOrderStatus2() {
		return orderStatus2.equals(OK_MOVEMENT_FINISHED) || orderStatus2.equals(TELEGRAM_TRANSFER_FAILED)
		  ||   orderStatus2.equals(GENERAL_SYNTAX_ERROR) || orderStatus2.equals(ORDER_NOT_FOR_THIS_MRS)
		  || orderStatus2.equals(PLAUSIBILITY_ERROR) || orderStatus2.equals(BUFFER_FULL)
		  || orderStatus2.equals(DATA_ORDER_DELETED)|| orderStatus2.equals(NO_RELEASE) ;
	}

	public int getMfsId() {
		return mfsId;
	}

	public void setMfsId(int mfsId) {
		this.mfsId = mfsId;
	}

	public String getGlobalOrderType() {
		return globalOrderType;
	}

	public void setGlobalOrderType(String globalOrderType) {
		this.globalOrderType = globalOrderType;
	}

	public String getOrderStatus1() {
		return orderStatus1;
	}

	public void setOrderStatus1(String orderStatus1) {
		this.orderStatus1 = orderStatus1;
	}

	public String getOrderStatus2() {
		return orderStatus2;
	}

	public void setOrderStatus2(String orderStatus2) {
		this.orderStatus2 = orderStatus2;
	}

	public int getNumberOfAislesToBeOpened() {
		return numberOfAislesToBeOpened;
	}

	public void setNumberOfAislesToBeOpened(int numberOfAislesToBeOpened) {
		this.numberOfAislesToBeOpened = numberOfAislesToBeOpened;
	}

	public int getReserve() {
		return reserve;
	}

	public void setReserve(int reserve) {
		this.reserve = reserve;
	}

	public int getFirstAisleToOpen_New() {
		return firstAisleToOpen_New;
	}

	public void setFirstAisleToOpen_New(int firstAisleToOpen_New) {
		this.firstAisleToOpen_New = firstAisleToOpen_New;
	}
	
	public String getSubNumberForOrder() {
		return subNumberForOrder;
	}

	public void setSubNumberForOrder(String subNumberForOrder) {
		this.subNumberForOrder = subNumberForOrder;
	}

	public String getOrderStatus3() {
		return orderStatus3;
	}

	public void setOrderStatus3(String orderStatus3) {
		this.orderStatus3 = orderStatus3;
	}

	public int getFirstAisleToOpen_Old() {
		return firstAisleToOpen_Old;
	}

	public void setFirstAisleToOpen_Old(int firstAisleToOpen_Old) {
		this.firstAisleToOpen_Old = firstAisleToOpen_Old;
	}

	public int getSecondAisleToOpen_Old() {
		return secondAisleToOpen_Old;
	}

	public void setSecondAisleToOpen_Old(int secondAisleToOpen_Old) {
		this.secondAisleToOpen_Old = secondAisleToOpen_Old;
	}

	public int getSecondAisleToOpen_New() {
		return secondAisleToOpen_New;
	}

	public void setSecondAisleToOpen_New(int secondAisleToOpen_New) {
		this.secondAisleToOpen_New = secondAisleToOpen_New;
	}
	
	
}
