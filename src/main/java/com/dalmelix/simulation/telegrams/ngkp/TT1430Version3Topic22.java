/*
 * Models a topic-22 telegram of the TT1430 version 3 family that carries an aac, a storage aisle,
 * a connecting aisle, access and drive levels, and one control code for each of four doors. The
 * layout matches the version 2 telegram except that two aisle fields replace the single racking
 * aisle, which moves every later field along by 2. The constructor sets version 3, subtype 0 and
 * topic 22. toHex and fromHex write and read this layout at fixed offsets and must stay in step.
 * The content fields have no setters and change only through fromHex.
 */
package com.dalmelix.simulation.telegrams.ngkp;

import java.util.HashMap;
import java.util.Map;

public class TT1430Version3Topic22 extends TT1430Version3
{
	/**
	 * Maps the numeric door control codes 1 and 2 to constants that the door getters return.
	 */
	public enum AccessDoorControlCode 
	{ 	
		ACCESS_NOT_ALLOWED(1), 	// control code to prohibit access to this door
		ACCESS_ALLOWED(2); 		// control code to enable access to this door
		
		private int value;
        private static Map<Integer, AccessDoorControlCode> map = new HashMap<Integer, AccessDoorControlCode>();		
		
        /**
         * Enum static initializers run after the constants are constructed, so values() is
         * complete when the map is filled.
         */
        static 
        {
	        for (AccessDoorControlCode controlCode : AccessDoorControlCode.values()) 
	        {
	            map.put(controlCode.value, controlCode);
	        }
        }
        
		AccessDoorControlCode(int value)
		{
			this.value = value;
		}
		
		/**
		 * Overloads the inherited valueOf(String). An unknown int, such as the 0 of an undecoded
		 * door field, yields null.
		 */
		public static AccessDoorControlCode valueOf(int controlCode)
		{
			return map.get(controlCode);
		}

		public int getValue()
		{
			return value;
		}
		
	}	

	private static final long serialVersionUID = 1L;
	
    private int aac;
    private int storageAisle;
    private int connectingAisle;
    private int accessLevel;
    private int driveLevel;
    private int controlCodeDoor1;
    private int controlCodeDoor2;
    private int controlCodeDoor3;
    private int controlCodeDoor4;	
    
    public TT1430Version3Topic22()
    {
    	super();
    	
    	version  = 3;
    	subType  = 0;
    	topic = 22;
    	statusRequestID = 0;
    	content = "";
    }

	@Override
	public int getContentOffset() 
	{
		// Content begins after topic (offset 10, width 2) and statusRequestID (offset 12, width
		// 4): 12 + 4 = 16.
		return 16;
	}

	@Override
	public int getContentLength() 
	{
		// 16 + 84 = 100, the fixed total that toHex pads to.
		return 84;
	}
	
	@Override
    public String fieldsToString()
    {
    	String result = super.fieldsToString();

    	result += " topic=" + topic + ",";
    	result += " statusRequestID=" + statusRequestID + ",";
        result += " aac=" + aac + ",";
        result += " storageAisle=" + storageAisle + ",";
        result += " connectingAisle=" + connectingAisle + ",";
        result += " accessLevel=" + accessLevel + ",";
        result += " driveLevel=" + driveLevel + ",";
        result += " controlCodeDoor1=" + controlCodeDoor1 + ",";
        result += " controlCodeDoor2=" + controlCodeDoor2 + ",";
        result += " controlCodeDoor3=" + controlCodeDoor3 + ",";
        result += " controlCodeDoor4=" + controlCodeDoor4;
    	
    	return result;
    }
	
	@Override
    public String toHex()
    {
    	// Begins with the base encoding; after trimming, the topic and statusRequestID are written
    	// again ahead of the fields.
    	String str = super.toHex();
        
        // Remove the content data from the super class' conversion result
        
        str = str.substring(0, str.length() - 12);
        
        // Append the data:
        
        str = insertIntIntoHex(str, topic, 2);
        str = insertIntIntoHex(str, statusRequestID, 4);
    	str = insertIntIntoHex(str, aac, 2);
    	// Both aisles take width 2, so accessLevel lands at 22 and the door codes at 26 to 32, as
    	// fromHex expects.
    	str = insertIntIntoHex(str, storageAisle, 2);
    	str = insertIntIntoHex(str, connectingAisle, 2);
    	str = insertIntIntoHex(str, accessLevel, 2);
    	str = insertIntIntoHex(str, driveLevel, 2);
    	str = insertIntIntoHex(str, controlCodeDoor1, 2);
    	str = insertIntIntoHex(str, controlCodeDoor2, 2);
    	str = insertIntIntoHex(str, controlCodeDoor3, 2);
    	str = insertIntIntoHex(str, controlCodeDoor4, 2);
    	// Pads with zero bytes up to 100, taking str.length() / 2 as the current byte count. If
    	// the fields end at 34, 66 zero bytes are added.
    	str = insertIntIntoHex(str, 0, 100 - str.length() / 2); // adjust length to 100 bytes
        
    	return str;
    }
	
	@Override
    public void fromHex(String hex)
    {
		super.fromHex(hex);

		// Replaces the base decoding's requestID and producerID with zero.
		this.requestID = 0;
		this.producerID = 0;
		
		topic = extractIntFromHex(hex, 10, 2);
		statusRequestID = extractIntFromHex(hex, 12, 4);
		aac = extractIntFromHex(hex, 16, 2);
		// Compared with version 2, these two reads at 18 and 20 shift every later offset by 2.
		storageAisle = extractIntFromHex(hex, 18, 2);
		connectingAisle = extractIntFromHex(hex, 20, 2);
		accessLevel = extractIntFromHex(hex, 22, 2);
		driveLevel = extractIntFromHex(hex, 24, 2);
		controlCodeDoor1 = extractIntFromHex(hex, 26, 2);
		controlCodeDoor2 = extractIntFromHex(hex, 28, 2);
		controlCodeDoor3 = extractIntFromHex(hex, 30, 2);
		controlCodeDoor4 = extractIntFromHex(hex, 32, 2);
    }

	public int getAac()
	{
		return aac;
	}

	public int getStorageAisle()
	{
		return storageAisle;
	}

	public int getConnectingAisle()
	{
		return connectingAisle;
	}

	public int getAccessLevel()
	{
		return accessLevel;
	}

	public int getDriveLevel()
	{
		return driveLevel;
	}

	public AccessDoorControlCode getControlCodeDoor1()
	{
		// Returns null when the stored code is neither 1 nor 2. The other three door getters
		// behave the same way.
		return AccessDoorControlCode.valueOf(controlCodeDoor1);
	}

	public AccessDoorControlCode getControlCodeDoor2()
	{
		return AccessDoorControlCode.valueOf(controlCodeDoor2);
	}

	public AccessDoorControlCode getControlCodeDoor3()
	{
		return AccessDoorControlCode.valueOf(controlCodeDoor3);
	}

	public AccessDoorControlCode getControlCodeDoor4()
	{
		return AccessDoorControlCode.valueOf(controlCodeDoor4);
	}
	
}
