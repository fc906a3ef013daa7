package com.dalmelix.simulation.entities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Routing strategy defining how a rack should react to certain items, i.e. what output port to select.
 */
public class VirtualRoutingStrategy implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public VirtualRoutingStrategy() {
		destination = "";
		port = 0;
	}
	
	public VirtualRoutingStrategy(String destination, int port) {
		this.destination = destination;
		this.port = port;
	}
	
	protected String destination;
	protected int port;

	/**
	 * Transient, so it is null after loading until reset() is called, and match() needs it.
	 * Changing the pattern clears cached results.
	 */
	protected transient Map<String, Boolean> cache;
	
	public void reset() {
		cache = new HashMap<>();
	}
	
	/**
	 * The destination field is a regular expression that must match the whole string. The default
	 * "" never matches, because findOutputPort skips empty destinations.
	 */
	public boolean match(String _destination) {
		if (_destination == null) return false;
		
		Boolean result = cache.get(_destination);
		if (result == null) {
			result = _destination.matches(destination);
			cache.put(_destination, result);
		}
		
		return result;
	}
	
	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
		if (cache != null) cache.clear();
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public String toString() {
		return "VirtualRoutingStrategy [destination=" + destination + ", port=" + port + "]";
	}
}
