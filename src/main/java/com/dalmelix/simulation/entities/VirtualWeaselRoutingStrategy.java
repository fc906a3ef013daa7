/*
 * Holds a team regex, a destination regex and a port, and tests whether a given team and
 * destination both fully match those regexes. Each answer is memoized in a transient map that
 * reset creates and that the setters for either regex empty. The port plays no part in matching,
 * and getFieldNames lists the three configurable fields.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VirtualWeaselRoutingStrategy implements Serializable {

	private static final long serialVersionUID = 1L;
	
	protected String destination;
	protected String team;
	protected int port;
    
	/**
	 * Keyed by team and destination joined with a colon, so team red and destination a.b give the
	 * key red:a.b.
	 */
	protected transient Map<String, Boolean> cache;

	public VirtualWeaselRoutingStrategy() {
		this.destination = "";
		this.team = "";
		this.port = 0;
	}
	
	public VirtualWeaselRoutingStrategy(String destination, String team, int port) {
		this.destination = destination;
		this.team = team;
		this.port = port;
	}
	
	/**
	 * Call this before match, because the transient cache is null after construction or
	 * deserialization. Changing a pattern clears cached results.
	 */
	public void reset(){
		this.cache = new HashMap<>();
	}
	
	public boolean match(String _team, String _destination){
		
		if (_destination == null || _team == null) return false;
		
		String key = _team + ":" + _destination;
		
		Boolean result = cache.get(key);
		if (result == null) {
			// String.matches needs the whole input to match the regex, so destination a.b fails
			// against pattern a unless the pattern is a.*.
			result = (_destination.matches(destination) && _team.matches(team));
			cache.put(key, result);
		} 
		return result;
	}
	
	
	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
		if (this.cache != null) this.cache.clear();
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
		if (this.cache != null) this.cache.clear();
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	
	@Override
	public String toString() {
		return "VirtualWeaselRoutingStrategy [destination=" + destination + ", team=" + team + ", port=" + port
				+ "]";
	}
	
	public static String[] getFieldNames(){
		
		return new String[]{"team", "destination", "port"};
	}


}
