package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.utils.RoutingUtils;

import java.io.Serializable;

/**
 * Pairs a destination pattern with an output port; matching is delegated to RoutingUtils.
 */
public class BinCaseRoutingStrategy implements Serializable {
	private static final long serialVersionUID = 1L;
	private String destination;
	private int port;
	
	public BinCaseRoutingStrategy() {
		
	}
	
	public BinCaseRoutingStrategy(String destination, int port) {
		super();
		this.destination = destination;
		this.port = port;
	}
	
	public static boolean isDefaultEntry(String entry) {
		return RoutingUtils.isDefault(entry);
	}

	/**
	 * Check if this strategy matches an input destination
	 * 
	 * @param pDestination destination
	 * @return true if matches
	 */
	public boolean match(String pDestination) {
		// This strategy's destination is passed first, the requested destination second.
		return RoutingUtils.matches(destination, pDestination);
	}
		
	@Override
	public String toString() {
		return "BinCaseRoutingStrategy [destination=" + destination + ", port=" + port + "]";
	}

	/**
	 * @return the destination
	 */
	public String getDestination() {
		return destination;
	}

	/**
	 * @param destination the destination to set
	 */
	public void setDestination(String destination) {
		this.destination = destination;
	}
	
	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}
	
}
