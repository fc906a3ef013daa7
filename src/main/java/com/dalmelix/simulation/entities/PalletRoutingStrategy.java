/*
 * One routing rule: a destination pattern, which may contain wildcards, and the output port to use
 * when a pallet's destination matches it. match compares a candidate destination against this
 * rule's pattern through RoutingUtils, and isDefaultEntry tests a string with RoutingUtils'
 * default check.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.StringProperty;
import com.dalmelix.simulation.utils.RoutingUtils;

import java.io.Serializable;

/**
 * Id.NONE means Jackson writes no type identifier for this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class PalletRoutingStrategy implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@PropertyTooltip("destination conveyor (e.g. 34/1) to match against the TT081x transport order destination<br>" +
			"Wildcards (*) may be used")
	@StringProperty(allowEmpty = false)
	private String destination;
	
	@PropertyTooltip("the output port associated with the destination")
	private int port;
	
	public PalletRoutingStrategy() {
	}
	
	public PalletRoutingStrategy(String destination, int port) {
		this.destination = destination;
		this.port = port;
	}
	
	/**
	 * Jackson treats this as the setter for a property named with the fully qualified class name,
	 * and copies destination and port from the nested object.
	 */
	@JsonProperty("com.dalmelix.simulation.entities.PalletRoutingStrategy")
	public void deserialize(PalletRoutingStrategy r) {
		destination = r.getDestination();
		port = r.getPort();
	}
	
	public static boolean isDefaultEntry(String str) {
		return RoutingUtils.isDefault(str);
	}
	
	public boolean match(String pDestination) {
		// The stored destination is passed first as the pattern and the candidate second.
		return RoutingUtils.matches(destination, pDestination);
	}
	
	@Override
	public String toString() {
		return "PalletRoutingStrategy [destination=" + destination + ", port=" + port + "]";
	}
	
	/* getters and setters */
	
	public String getDestination() {
		return destination;
	}
	
	public void setDestination(String destination) {
		this.destination = destination;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}

}
