/*
 * Builds and parses a topic-22 TT1434 telegram with version 2. It reports an aac, four system
 * states, registered and connected shuttle counts, a racking aisle, access and drive levels, four
 * door status codes and two drive-level limits. Callers fill the fields through setters before
 * calling toHex, which trims the inherited encoding, appends the topic and every field in a fixed
 * order, and pads to 100 bytes. fromHex reads the same layout back. Four flag setters edit single
 * bits of systemState2, so they must run after setSystemState2, which replaces the whole value.
 */
package com.dalmelix.simulation.telegrams.ngkp;

public class TT1434Version2Topic22 extends TT1434
{
	private static final long serialVersionUID = 1L;

    private int aac;
    private int systemState1;
    private int systemState2;
    private int systemState3;
    private int systemState4;
    private int registeredFlexiShuttles;
    private int connectedFlexiShuttles;
    private int rackingAisle;
    private int accessLevel;
    private int driveLevel;
    private int statusCodeDoor1;
    private int statusCodeDoor2;
    private int statusCodeDoor3;
    private int statusCodeDoor4;
    private int disableDriveLevelsAbove;
    private int disableDriveLevelsBelow;	  
    
    public TT1434Version2Topic22()
    {
    	super();
    	
    	version = 2;
    	subType = 0;
    	statusRequestID = 0;
    	topic = 22;
    	content = "";
    }

	@Override
	public int getContentOffset() 
	{
		// aac starts here, after topic at 10 (width 2) and statusRequestID at 12 (width 4).
		return 16;
	}

	@Override
	public int getContentLength() 
	{
		// Spans the content up to the end of disableDriveLevelsBelow: 16 + 28 = 44, which is that
		// field's offset 42 plus its width 2.
		return 28;
	}	
	
	@Override
    public String fieldsToString()
    {
    	String result = super.fieldsToString();

    	result += " topic=" + topic + ",";
    	result += " statusRequestID=" + statusRequestID + ",";
        result += " aac=" + aac + ",";
        result += " systemState1=" + systemState1 + ",";
    	result += " systemState2=" + systemState2 + ",";
    	result += " systemState3=" + systemState3 + ",";
    	result += " systemState4=" + systemState4 + ",";
        result += " registeredFlexiShuttles=" + registeredFlexiShuttles + ",";
        result += " connectedFlexiShuttles=" + connectedFlexiShuttles + ",";
        result += " rackingAisle=" + rackingAisle + ",";
        result += " accessLevel=" + accessLevel + ",";
        result += " driveLevel=" + driveLevel + ",";
        result += " statusCodeDoor1=" + statusCodeDoor1 + ",";
        result += " statusCodeDoor2=" + statusCodeDoor2 + ",";
        result += " statusCodeDoor3=" + statusCodeDoor3 + ",";
        result += " statusCodeDoor4=" + statusCodeDoor4 + ",";
        result += " disableDriveLevelsAbove=" + disableDriveLevelsAbove + ",";
        result += " disableDriveLevelsBelow=" + disableDriveLevelsBelow;
    	
    	return result;
    }
    
	@Override
    public String toHex()
    {
    	// Starts from the base encoding; the trimmed tail is rebuilt beginning with topic and
    	// statusRequestID.
    	String str = super.toHex();
        
        // Remove the content data from the super class' conversion result
        
        str = str.substring(0, str.length() - 12);
        
        // Append the data:
        
        str = insertIntIntoHex(str, topic, 2);
        str = insertIntIntoHex(str, statusRequestID, 4);
    	str = insertIntIntoHex(str, aac, 2);
    	// Each of the four system states is 1 wide, so they occupy offsets 18, 19, 20 and 21.
    	// registeredFlexiShuttles then returns to width 2 at 22.
    	str = insertIntIntoHex(str, systemState1, 1);
    	str = insertIntIntoHex(str, systemState2, 1);
    	str = insertIntIntoHex(str, systemState3, 1);
    	str = insertIntIntoHex(str, systemState4, 1);
    	str = insertIntIntoHex(str, registeredFlexiShuttles, 2);
    	str = insertIntIntoHex(str, connectedFlexiShuttles, 2);
    	str = insertIntIntoHex(str, rackingAisle, 2);
    	str = insertIntIntoHex(str, accessLevel, 2);
    	str = insertIntIntoHex(str, driveLevel, 2);
    	str = insertIntIntoHex(str, statusCodeDoor1, 2);
    	str = insertIntIntoHex(str, statusCodeDoor2, 2);
    	str = insertIntIntoHex(str, statusCodeDoor3, 2);
    	str = insertIntIntoHex(str, statusCodeDoor4, 2);
    	// The two drive-level limits are written last, at 40 and 42 in the offsets fromHex uses.
    	str = insertIntIntoHex(str, disableDriveLevelsAbove, 2);
    	str = insertIntIntoHex(str, disableDriveLevelsBelow, 2);
    	
        // Pads with zero bytes to 100, taking str.length() / 2 as the byte count. If the fields
        // end at 44, as the offsets in fromHex give, 56 zero bytes are added.
        str = insertIntIntoHex(str, 0, 100 - str.length() / 2); // adjust length to 100 bytes
        
    	return str;
    }
	
	@Override
    public void fromHex(String hex)
    {
		super.fromHex(hex);
		
		// Discards the requestID and producerID values the base decoding produced and sets both to
		// zero.
		this.requestID = 0;
		this.producerID = 0;

		topic = extractIntFromHex(hex, 10, 2);
		statusRequestID = extractIntFromHex(hex, 12, 4);
        aac = extractIntFromHex(hex, 16, 2);
        // The four system states are read at consecutive offsets with width 1, matching the
        // width-1 writes in toHex.
        systemState1 = extractIntFromHex(hex, 18, 1);
        systemState2 = extractIntFromHex(hex, 19, 1);
        systemState3 = extractIntFromHex(hex, 20, 1);
        systemState4 = extractIntFromHex(hex, 21, 1);
        registeredFlexiShuttles = extractIntFromHex(hex, 22, 2);
        connectedFlexiShuttles = extractIntFromHex(hex, 24, 2);
        rackingAisle = extractIntFromHex(hex, 26, 2);
        accessLevel = extractIntFromHex(hex, 28, 2);
        driveLevel = extractIntFromHex(hex, 30, 2);
        statusCodeDoor1 = extractIntFromHex(hex, 32, 2);
        statusCodeDoor2 = extractIntFromHex(hex, 34, 2);
        statusCodeDoor3 = extractIntFromHex(hex, 36, 2);
        statusCodeDoor4 = extractIntFromHex(hex, 38, 2);
        disableDriveLevelsAbove = extractIntFromHex(hex, 40, 2);
        // The last field read ends at 44, the content offset plus the content length. The padding
        // is not read.
        disableDriveLevelsBelow = extractIntFromHex(hex, 42, 2);
    }
    
    public void setAac(int aac)
    {
		this.aac = aac;
	}

	public void setSystemState1(int systemState1)
	{
		this.systemState1 = systemState1;
	}

	/**
	 * Overwrites every bit of systemState2, including any set earlier by setAutomaticOn,
	 * setFireAlarm, setError or setEmergencyStop.
	 */
	public void setSystemState2(int systemState2)
	{
		this.systemState2 = systemState2;
	}

	public void setSystemState3(int systemState3)
	{
		this.systemState3 = systemState3;
	}

	public void setSystemState4(int systemState4)
	{
		this.systemState4 = systemState4;
	}

	public void setRegisteredFlexiShuttles(int registeredFlexiShuttles)
	{
		this.registeredFlexiShuttles = registeredFlexiShuttles;
	}

	public void setConnectedFlexiShuttles(int connectedFlexiShuttles)
	{
		this.connectedFlexiShuttles = connectedFlexiShuttles;
	}

	public void setRackingAisle(int rackingAisle)
	{
		this.rackingAisle = rackingAisle;
	}

	public void setAccessLevel(int accessLevel)
	{
		this.accessLevel = accessLevel;
	}

	/**
	 * Stores only the numeric value of the status constant. A null argument throws
	 * NullPointerException, as it does in the other three door setters.
	 */
	public void setStatusCodeDoor1(AccessDoorStatusCode accessDoorStatusCode)
	{
		this.statusCodeDoor1 = accessDoorStatusCode.getValue();
	}

	public void setStatusCodeDoor2(AccessDoorStatusCode accessDoorStatusCode)
	{
		this.statusCodeDoor2 = accessDoorStatusCode.getValue();
	}

	public void setStatusCodeDoor3(AccessDoorStatusCode accessDoorStatusCode)
	{
		this.statusCodeDoor3 = accessDoorStatusCode.getValue();
	}

	public void setStatusCodeDoor4(AccessDoorStatusCode accessDoorStatusCode)
	{
		this.statusCodeDoor4 = accessDoorStatusCode.getValue();
	}

	/**
	 * Sets bit 0 of systemState2 when the argument is true and clears it when false. The other
	 * bits keep their values.
	 */
	public void setAutomaticOn(boolean isAutomatic)
	{
		systemState2 = activateBit(isAutomatic, systemState2, 0);		
	}

	public void setFireAlarm(boolean isFireAlarm)
	{
		// Uses bit 5 of systemState2. setError uses bit 6 and setEmergencyStop uses bit 7, so the
		// three flags never overlap.
		systemState2 = activateBit(isFireAlarm, systemState2, 5);		
	}

	public void setError(boolean isError)
	{
		systemState2 = activateBit(isError, systemState2, 6);		
	}

	public void setEmergencyStop(boolean isEmergencyStop)
	{
		systemState2 = activateBit(isEmergencyStop, systemState2, 7);		
	}

	public void setDisableDriveLevelsAbove(int disableDriveLevelsAbove)
	{
		this.disableDriveLevelsAbove = disableDriveLevelsAbove;
	}

	public void setDisableDriveLevelsBelow(int disableDriveLevelsBelow)
	{
		this.disableDriveLevelsBelow = disableDriveLevelsBelow;
	}

	/**
	 * Returns currentValue with the bit at bitIndex set when active is true, or cleared when
	 * false. For example, with currentValue 1, setting bit 6 gives 1 | 64 = 65. Clearing bit 0 of
	 * 65 gives 65 & ~1 = 64.
	 */
	private int activateBit(boolean active, int currentValue, int bitIndex)
	{
		if (active)
		{
			return currentValue | (1 << bitIndex);
		}
		else
		{
			return currentValue & ~(1 << bitIndex);
		}
	}	
		
}
