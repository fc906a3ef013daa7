package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;

/**
 * Specifies a strategy for bin overflow.
 * A missing, empty or default (*) direction matches all directions.
 * Otherwise it has to match the direction of the attached bin.
 * 
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class BinOverflowStrategy implements Serializable {
	private static final long serialVersionUID = 1L;
	@PropertyTooltip(value="designated bin direction")
	@StringProperty(allowEmpty=false)
	private String direction;
	@PropertyTooltip(value="entity id to check for occupancy")
	private String occupationCheck;
	
	public BinOverflowStrategy() {
	}

	public BinOverflowStrategy(String direction,String occupationCheck) {
		this.direction = direction;
		this.occupationCheck = occupationCheck;
	}
	
	@JsonProperty("com.dalmelix.simulation.entities.BinOverflowStrategy")
	public void deserialize(BinOverflowStrategy r) {
		// Jackson calls this for the property named by the fully qualified class name and copies
		// both fields from the parsed instance.
		this.direction = r.getDirection();
		this.occupationCheck = r.getOccupationCheck();
	}

	public static String getDefaultEntry() {
		// The wildcard entry that matches every direction.
		return "*";
	}

	/**
	 * Check if a given string matches the default value.
	 */
	public static boolean isDefaultEntry(String str) {
		// null, empty, whitespace-only and "*" (even with surrounding blanks) all count as
		// default. match then accepts any direction; otherwise it uses a case-sensitive equals,
		// which is false for a null argument.
		if ( str == null ) {
			return true;
		}
		str = str.trim();
		return str.equals("*") || str.isEmpty();
	}

	/**
	 * Check if rule matches given direction.
	 */
	public boolean match(String pDirection) {
		// test if rules match
		return isDefaultEntry(direction) || direction.equals(pDirection);
	}
	
	@Override
	public String toString() {
		return "BinOverflowStrategy [direction=" + direction + ", occupationCheck=" + occupationCheck + "]";
	}

	
	// getters and setters
	
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getOccupationCheck() {
		return occupationCheck;
	}

	public void setOccupationCheck(String occupationCheck) {
		this.occupationCheck = occupationCheck;
	}

}
