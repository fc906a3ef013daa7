/*
 * A serializable pair of a destination and an occupation-check string. match compares the trimmed
 * destination exactly with a given value, and the static helpers define which entry text counts as
 * the "*" default.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class PalletDevCompStrategy implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String destination;
	private String occupationCheck;
	
	public PalletDevCompStrategy()
	{
	}

	public PalletDevCompStrategy(String destination, String occupationCheck)
	{
		this.destination = destination;
		this.occupationCheck = occupationCheck;
	}
	
	public static String getDefaultEntry()
	{
		return "*";
	}
	
	public static boolean isDefaultEntry(String entry)
	{
		if (entry == null)
		{
			return true;
		}

		entry = entry.trim();
		
		return entry.equals("*")||entry.equals("*/*/*")||entry.isEmpty();
	}

	public boolean match(String pDestination)
	{
		// Only the stored destination is trimmed, so an argument " A" does not match a stored "A";
		// a null destination throws.
		return destination.trim().equals(pDestination);
	}
	
	public String getDestination()
	{
		return destination;
	}

	public void setDestination(String destination)
	{
		this.destination = destination;
	}

	public String getOccupationCheck()
	{
		return occupationCheck;
	}

	public void setOccupationCheck(String occupationCheck)
	{
		this.occupationCheck = occupationCheck;
	}
}
