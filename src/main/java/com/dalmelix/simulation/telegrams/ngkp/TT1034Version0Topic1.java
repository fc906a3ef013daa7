/*
 * Models a fixed-layout status telegram of type 1034, version 0, topic 1, and converts it to and
 * from a hex string of 200 characters (100 octets). toHex writes, in this order, six 2-byte header
 * values, a 4-byte statusRequestID, four status bytes built from 8-entry boolean arrays, two zero
 * bytes, five 2-byte counts and coordinates, and seven 4-byte order bitmaps. fromHex reads the
 * same fields back from byte offsets that follow exactly that order. The content offset and
 * content length describe the part after the header: bytes 16 to 59.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1034Version0Topic1 extends NGKPTopicTelegram
{
	private static final long serialVersionUID = 1L;
	
	/** unique ID in time and space to identify an order of a specific TTYPE */
	protected long	statusRequestID;
	/** status bits, 1 byte */
	private boolean[] systemStatus1;
	/** status bits, 1 byte */
	private boolean[] systemStatus2;
	/** status bits, 1 byte */
	private boolean[] lhd1RetrievalStatus;
	/** status bits, 1 byte */
	private boolean[] lhd2StorageStatus;
	/** number of active and buffered orders  */
	private int	numberOfOrders;
	/** SCS number */
	private int	scsNumber;
	/** x-coordinate of SCS */
	private int	xCoordinate;
	/** y-coordinate of SCS */
	private int	yCoordinate;
	/** s-coordinate of SCS */
	private int	sCoordinate;
	/** Bitmap des aktiven Einlagerauftrags */
	private long activeOrderStorage;
	/** Bitmap des aktiven Auslagerauftrags */
	private long activeOrderRetrieval;
	/** Bitmap des aktiven Folgeauftrags */
	private long activeOrderFollowup;
	/** Bitmap der ersten gebufferten Einlagerung */
	private long bufferedOrderStorage1;
	/** Bitmap des ersten gebufferten Auftrages */
	private long bufferedOrderRetrieval1;
	/** Bitmap des zweiten gebufferten Auftrages */
	private long bufferedOrderRetrieval2;
	/** Bitmap des dritten gebufferten Auftrages */
	private long bufferedOrderRetrieval3;

	/**
	 * Presets the header for this type (sender 201, receiver 0, type 1034, topic 1) and creates
	 * each status array with 8 entries, one per bit of its status byte. fromHex depends on these
	 * arrays existing, because it decodes bits into them rather than assigning new ones.
	 */
	public TT1034Version0Topic1()
	{
		senderID = 201;
		receiverID = 0;
		telegramType = 1034;
		subType = 0;
		version = 0;
		topic = 1;

		requestID = 0;
		producerID = 0;
		// Both the inherited statusRequestId and this class's statusRequestID are reset; only
		// statusRequestID is written by toHex and read by fromHex.
		statusRequestId = 0;
		statusRequestID = 0;

		systemStatus1 = new boolean[8];
		systemStatus2 = new boolean[8];
		lhd1RetrievalStatus = new boolean[8];
		lhd2StorageStatus = new boolean[8];
		numberOfOrders = 0;
		scsNumber = 0;
		xCoordinate = 0;
		yCoordinate = 0;
		sCoordinate = 0;
		activeOrderStorage = 0;
		activeOrderRetrieval = 0;
		activeOrderFollowup = 0;		
		bufferedOrderStorage1 = 0;
		bufferedOrderRetrieval1 = 0;
		bufferedOrderRetrieval2 = 0;
		bufferedOrderRetrieval3 = 0;
	}


	/**
	 * Builds comma-separated name=value pairs for the header and every field of this class, with
	 * the status arrays rendered through bitsToString. The dummy bytes, requestID and producerID
	 * are not included, and the last pair has no trailing comma.
	 */
	@Override
	public String fieldsToString()
	{
		String result = "senderID=" + senderID + ",";
		result += " receiverID=" + receiverID + ",";
		result += " telegramType=" + telegramType + ",";
		result += " subType=" + subType + ",";
		result += " version=" + version + ",";
		result += " topic=" + topic + ",";
		result += " statusRequestID=" + statusRequestID + ",";
		result += " systemStatus1=" + bitsToString(systemStatus1) + ",";
		result += " systemStatus2=" + bitsToString(systemStatus2) + ",";
		result += " lhd1RetrievalStatus=" + bitsToString(lhd1RetrievalStatus) + ",";
		result += " lhd2StorageStatus=" + bitsToString(lhd2StorageStatus) + ",";		
		result += " numberOfOrders=" + numberOfOrders + ",";
		result += " scsNumber=" + scsNumber + ",";
		result += " xCoordinate=" + xCoordinate + ",";		
		result += " yCoordinate=" + yCoordinate + ",";
		result += " sCoordinate=" + sCoordinate + ",";
		result += " activeOrderStorage=" + activeOrderStorage + ",";
		result += " activeOrderRetrieval=" + activeOrderRetrieval + ",";
		result += " activeOrderFollowup=" + activeOrderFollowup + ",";		
		result += " bufferedOrderStorage1=" + bufferedOrderStorage1 + ",";
		result += " bufferedOrderRetrieval1=" + bufferedOrderRetrieval1 + ",";
		result += " bufferedOrderRetrieval2=" + bufferedOrderRetrieval2 + ",";
		result += " bufferedOrderRetrieval3=" + bufferedOrderRetrieval3;		
		return result;
	}


	/**
	 * Field order and widths here define the wire layout that fromHex's fixed offsets depend on,
	 * so inserting or resizing a field shifts every later position. Byte positions run as follows:
	 * header 0 to 11, statusRequestID 12 to 15, status bytes 16 to 19, dummy 20 to 21, counts and
	 * coordinates 22 to 31, bitmaps 32 to 59.
	 */
	@Override
	public String toHex()
	{
		String hex = "";
		
		hex = insertIntIntoHex(hex, senderID, 2);
		hex = insertIntIntoHex(hex, receiverID, 2);
		hex = insertIntIntoHex(hex, telegramType, 2);
		hex = insertIntIntoHex(hex, subType, 2);
		hex = insertIntIntoHex(hex, version, 2);
		hex = insertIntIntoHex(hex, topic, 2);
		hex = insertLongIntoHex(hex, statusRequestID, 4);
		hex = insertBitsIntoHex(hex, systemStatus1, 1);
		hex = insertBitsIntoHex(hex, systemStatus2, 1);
		hex = insertBitsIntoHex(hex, lhd1RetrievalStatus, 1);
		hex = insertBitsIntoHex(hex, lhd2StorageStatus, 1);
		// The two zero bytes put numberOfOrders at byte 22; fromHex skips bytes 20 and 21.
		hex = insertIntIntoHex(hex, 0, 2); //dummy bytes
		hex = insertIntIntoHex(hex, numberOfOrders, 2);
		hex = insertIntIntoHex(hex, scsNumber, 2);
		hex = insertIntIntoHex(hex, xCoordinate, 2);
		hex = insertIntIntoHex(hex, yCoordinate, 2);
		hex = insertIntIntoHex(hex, sCoordinate, 2);
		hex = insertLongIntoHex(hex, activeOrderStorage, 4);
		hex = insertLongIntoHex(hex, activeOrderRetrieval, 4);
		hex = insertLongIntoHex(hex, activeOrderFollowup, 4);
		hex = insertLongIntoHex(hex, bufferedOrderStorage1, 4);
		hex = insertLongIntoHex(hex, bufferedOrderRetrieval1, 4);
		hex = insertLongIntoHex(hex, bufferedOrderRetrieval2, 4);
		hex = insertLongIntoHex(hex, bufferedOrderRetrieval3, 4);

		// The 60 bytes of fields take 120 characters, so the padding adds 80 '0' characters, which
		// is 40 zero bytes.
		return rightPad(hex, '0', 200); // fill telegram up to 100 octets
	}


	/**
	 * Reads each field from its byte offset and width, mirroring toHex. The header fields are
	 * overwritten from the input as well, and bytes from 60 on, which are padding, are not read.
	 */
	@Override
	public void fromHex(String hex)
	{
		senderID = extractIntFromHex(hex, 0, 2);
		receiverID = extractIntFromHex(hex, 2, 2);
		telegramType = extractIntFromHex(hex, 4, 2);
		subType  = extractIntFromHex(hex, 6, 2);
		version = extractIntFromHex(hex, 8, 2);
		topic = extractIntFromHex(hex, 10, 2);
		statusRequestID = extractLongFromHex(hex, 12, 4);
		// The decoded bits land in the arrays currently held, since nothing is assigned back. An
		// array handed in through a setter is therefore overwritten in place, and its owner sees
		// the change.
		extractBitsFromHex(hex, systemStatus1, 16, 1);
		extractBitsFromHex(hex, systemStatus2, 17, 1);
		extractBitsFromHex(hex, lhd1RetrievalStatus, 18, 1);
		extractBitsFromHex(hex, lhd2StorageStatus, 19, 1);		
		// Offset 22 rather than 20, because bytes 20 and 21 hold the dummy bytes that toHex
		// writes.
		numberOfOrders = extractIntFromHex(hex, 22, 2);
		scsNumber = extractIntFromHex(hex, 24, 2);
		xCoordinate = extractIntFromHex(hex, 26, 2);
		yCoordinate = extractIntFromHex(hex, 28, 2);
		sCoordinate = extractIntFromHex(hex, 30, 2);
		activeOrderStorage = extractLongFromHex(hex, 32, 4);
		activeOrderRetrieval = extractLongFromHex(hex, 36, 4);
		activeOrderFollowup = extractLongFromHex(hex, 40, 4);
		bufferedOrderStorage1 = extractLongFromHex(hex, 44, 4);
		bufferedOrderRetrieval1 = extractLongFromHex(hex, 48, 4);
		bufferedOrderRetrieval2 = extractLongFromHex(hex, 52, 4);
		bufferedOrderRetrieval3 = extractLongFromHex(hex, 56, 4);
	}
	

	public long getStatusRequestID()
	{
		return statusRequestID;
	}


	public void setStatusRequestID(long statusRequestID)
	{
		this.statusRequestID = statusRequestID;
	}


	/**
	 * Returns the array the telegram holds, not a copy, so changing its entries changes what toHex
	 * writes.
	 */
	public boolean[] getSystemStatus1()
	{
		return systemStatus1;
	}


	/**
	 * Stores the caller's array reference; later changes through either reference affect this
	 * telegram, and fromHex decodes into this array.
	 */
	public void setSystemStatus1(boolean[] systemStatus1)
	{
		this.systemStatus1 = systemStatus1;
	}


	public boolean[] getSystemStatus2()
	{
		return systemStatus2;
	}


	public void setSystemStatus2(boolean[] systemStatus2)
	{
		this.systemStatus2 = systemStatus2;
	}

	
	public boolean[] getLhd1RetrievalStatus()
	{
		return lhd1RetrievalStatus;
	}


	public void setLhd1RetrievalStatus(boolean[] lhd1RetrievalStatus)
	{
		this.lhd1RetrievalStatus = lhd1RetrievalStatus;
	}


	public boolean[] getLhd2StorageStatus()
	{
		return lhd2StorageStatus;
	}


	public void setLhd2StorageStatus(boolean[] lhd2StorageStatus)
	{
		this.lhd2StorageStatus = lhd2StorageStatus;
	}


	public int getNumberOfOrders()
	{
		return numberOfOrders;
	}


	public void setNumberOfOrders(int numberOfOrders)
	{
		this.numberOfOrders = numberOfOrders;
	}


	public int getScsNumber()
	{
		return scsNumber;
	}


	public void setScsNumber(int scsNumber)
	{
		this.scsNumber = scsNumber;
	}


	public void setxCoordinate(int xCoordinate) 
	{
		this.xCoordinate = xCoordinate;
	}


	public int getxCoordinate()
	{
		return xCoordinate;
	}


	public int getyCoordinate()
	{
		return yCoordinate;
	}


	public void setyCoordinate(int yCoordinate)
	{
		this.yCoordinate = yCoordinate;
	}


	public int getsCoordinate()
	{
		return sCoordinate;
	}


	public void setsCoordinate(int sCoordinate)
	{
		this.sCoordinate = sCoordinate;
	}


	/**
	 * Bitmap des aktiven Einlagerauftrags
	 */
	public long getActiveOrderStorage()
	{
		return activeOrderStorage;
	}


	/**
	 * Bitmap des aktiven Einlagerauftrags
	 */
	public void setActiveOrderStorage(long activeOrderStorage)
	{
		this.activeOrderStorage = activeOrderStorage;
	}


	/**
	 * Bitmap des aktiven Auslagerauftrags
	 */
	public long getActiveOrderRetrieval()
	{
		return activeOrderRetrieval;
	}


	/**
	 * Bitmap des aktiven Auslagerauftrags
	 */
	public void setActiveOrderRetrieval(long activeOrderRetrieval)
	{
		this.activeOrderRetrieval = activeOrderRetrieval;
	}


	public long getActiveOrderFollowup()
	{
		return activeOrderFollowup;
	}


	public void setActiveOrderFollowup(long activeOrderFollowup)
	{
		this.activeOrderFollowup = activeOrderFollowup;
	}


	/**
	 * Bitmap der ersten gebufferten Einlagerung
	 */
	public long getBufferedOrderStorage1()
	{
		return bufferedOrderStorage1;
	}


	/**
	 * Bitmap der ersten gebufferten Einlagerung
	 */
	public void setBufferedOrderStorage1(long bufferedOrderStorage1)
	{
		this.bufferedOrderStorage1 = bufferedOrderStorage1;
	}


	/**
	 * Bitmap des ersten gebufferten Auslagerauftrages
	 */
	public long getBufferedOrderRetrieval1()
	{
		return bufferedOrderRetrieval1;
	}


	/**
	 * Bitmap des ersten gebufferten Auslagerauftrages
	 */
	public void setBufferedOrderRetrieval1(long bufferedOrderRetrieval1)
	{
		this.bufferedOrderRetrieval1 = bufferedOrderRetrieval1;
	}


	/**
	 * Bitmap des zweiten gebufferten Auslagerauftrages
	 */
	public long getBufferedOrderRetrieval2()
	{
		return bufferedOrderRetrieval2;
	}


	/**
	 * Bitmap des zweiten gebufferten Auslagerauftrages
	 */
	public void setBufferedOrderRetrieval2(long bufferedOrderRetrieval2)
	{
		this.bufferedOrderRetrieval2 = bufferedOrderRetrieval2;
	}


	/**
	 * Bitmap des dritten gebufferten Auslagerauftrages
	 */
	public long getBufferedOrderRetrieval3()
	{
		return bufferedOrderRetrieval3;
	}


	/**
	 * Bitmap des dritten gebufferten Auslagerauftrages
	 */
	public void setBufferedOrderRetrieval3(long bufferedOrderRetrieval3)
	{
		this.bufferedOrderRetrieval3 = bufferedOrderRetrieval3;
	}

	
	@Override
	public int getContentLength()
	{
		// Content ends right after bufferedOrderRetrieval3 at offset 56 plus 4 bytes: 60 minus the
		// offset of 16 gives 44.
		return 44;
	}


	@Override
	public int getContentOffset()
	{
		// Content starts after the six 2-byte header values (12 bytes) and the 4-byte
		// statusRequestID: 12 + 4 = 16.
		return 16;
	}

}
