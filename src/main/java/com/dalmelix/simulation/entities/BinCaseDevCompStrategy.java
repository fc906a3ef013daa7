/*
 * Pairs a destination string with an occupation-check string; the static helpers recognise
 * wildcard destinations that act as a default.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class BinCaseDevCompStrategy implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String destination;
	private String occupationCheck;
	
	public BinCaseDevCompStrategy()
	{
		super();
	}

	public BinCaseDevCompStrategy(String destination, String occupationCheck)
	{
		super();
		this.destination = destination;
		this.occupationCheck = occupationCheck;
	}

	public static String getDefaultEntry()
	{
		return "*";
	}
	
	public static boolean isDefaultEntry(String str)
	{
	    if (str == null)
	    {
	        return true;
	    }
	    str = str.trim();
		return str.equals("*") || str.equals("*/*/*") || str.isEmpty();
	}
	
	public boolean match(String destination)
	{
		// Only the stored destination is trimmed and it must not be null; the argument is compared
		// as given.
		return this.destination.trim().equals(destination);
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
