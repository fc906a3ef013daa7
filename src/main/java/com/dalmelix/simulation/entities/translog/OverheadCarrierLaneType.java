/*
 * Lane types, each tied to a distinct numeric id from 1 to 18. getEnum looks a type up by id and
 * getLaneTypeByName by constant name, both by a linear scan that returns null when nothing
 * matches; stringValues lists the names in declaration order.
 */
package com.dalmelix.simulation.entities.translog;

public enum OverheadCarrierLaneType
{
	LAGER  (1),
	TRANS  (2),
	ZWAUS  (3),
	ZWEIN  (4),
	AUS    (5),
	EIN    (6),
	PUFFER (7),
	MANEIN (8),  
	TPN    (9),
	SAUS   (10),
	SMANU  (11),
	SLAGER (12),
	SSPINDEL (13),
	DUMPLINE (14),
	MASTER (15),
	SLAVE (16),
	DYN (17),
	DOB (18);
		
	private int laneTypeID;

	OverheadCarrierLaneType(int id)
	{
		this.laneTypeID = id;
	}
	
	public int getLaneTypID()
	{
		return laneTypeID;
	}
	
	/**
	 * At most one constant can match because the ids are distinct; for example 7 gives PUFFER and
	 * 0 gives null.
	 */
	public static OverheadCarrierLaneType getEnum(int value)
	{
	    for(OverheadCarrierLaneType e:values())
	    {
	        if(e.getLaneTypID() == value)
	        {
	        	return e;
	        }
	    }
	    return null;
	}
	
	public static String[] stringValues()
	{
		String[] strings = new String[values().length];
		
		int index = 0;
		
		for (OverheadCarrierLaneType e : values())
		{
			strings[index++] = e.toString();
		}
		
		return strings;
	}
	
	public static OverheadCarrierLaneType getLaneTypeByName(String name)
	{
		for (OverheadCarrierLaneType laneType : values())
		{
			if (laneType.toString().equals(name))
			{
				return laneType;
			}
		}
		
		return null;
	}
}
