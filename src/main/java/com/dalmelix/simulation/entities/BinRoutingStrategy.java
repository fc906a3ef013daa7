/*
 * Maps a direction pattern to an output port. Matching and default detection delegate to
 * RoutingUtils, and the Jackson annotations let the rule be read back from JSON.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.RoutingUtils;

import java.io.Serializable;

/**
 * A strategy for a designated bin routing.
 * 
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class BinRoutingStrategy implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Compared by RoutingUtils against the bin's direction; the editor rejects an empty value.
	 */
	@PropertyTooltip(value="direction number to match against designated bin destination<br>Wildcard (*) may be used")
	@StringProperty(allowEmpty=false)
	private String direction;
	@PropertyTooltip(value="the output port associated with the direction")
	private int port;
		
	public BinRoutingStrategy() {
	}

	public BinRoutingStrategy(String direction,int port) {
		this.direction = direction;
		this.port = port;
	}
	
	/**
	 * Jackson calls this for a property named by the full class name and copies both fields from
	 * the nested object. JsonTypeInfo NONE keeps type ids out of the JSON.
	 */
	@JsonProperty("com.dalmelix.simulation.entities.BinRoutingStrategy")
	public void deserialize(BinRoutingStrategy r) {
		this.direction = r.getDirection();
		this.port = r.getPort();
	}

	/**
	 * Check if a given string matches the default value.
	 */
	public static boolean isDefaultEntry(String str) {
		// Static and independent of this rule's direction; the rule for what counts as default
		// lives in RoutingUtils.
		return RoutingUtils.isDefault(str);
	}

	/**
	 * Check if rule matches given direction.
	 */
	public boolean match(String pDirection) {
		// test if rules match
		return RoutingUtils.matches(direction, pDirection);
	}
	
	@Override
	public String toString() {
		return "BinRoutingStrategy [direction=" + direction + ", port=" + port + "]";
	}

	
	// getters and setters
	
	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	/**
	 * The output port chosen when match succeeds for a bin's direction.
	 */
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

}
