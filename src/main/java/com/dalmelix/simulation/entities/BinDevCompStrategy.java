/*
 * Holds one destination and occupation-check string pair, with helpers that tell a wildcard
 * default entry from a concrete destination.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class BinDevCompStrategy implements Serializable {
	private static final long serialVersionUID = 1L;
	private String destination;
	private String occupationCheck;
	
	public BinDevCompStrategy() {
	}
	public BinDevCompStrategy(String destination, String occupationCheck) {
		super();
		this.destination = destination;
		this.occupationCheck = occupationCheck;
	}
	
	public static String getDefaultEntry() {
		return "*";
	}
	
	public static boolean isDefaultEntry(String value) {
		if (value == null) return true;
		value = value.trim();
		return	value.equals("*") || 
				value.equals("*/*/*") ||
				value.isEmpty();
	}
	
	public boolean match(String pDestination) {
		// Only the stored destination is trimmed, so a stored " A " matches "A", but a stored "A"
		// does not match " A ".
		return destination.trim().equals(pDestination);
	}
	
	public String getDestination() {
		return this.destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public String getOccupationCheck() {
		return this.occupationCheck;
	}
	public void setOccupationCheck(String occupationCheck) {
		this.occupationCheck = occupationCheck;
	}
}
