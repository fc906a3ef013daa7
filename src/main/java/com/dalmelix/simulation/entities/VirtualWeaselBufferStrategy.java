/*
 * Holds a port, a length, a capacity, a skip ratio and a team pattern, plus a transient skip
 * counter and a cache of team-match results. reset() creates the cache and must run before
 * matchTeam.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VirtualWeaselBufferStrategy implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	protected int port;
	protected int length;
	protected int capacity;
	protected int ratio;
	protected String team;
	/**
	 * Transient, so both are rebuilt by reset() after deserialization.
	 */
	protected transient int skipCounter;
	protected transient Map<String, Boolean> cache;
	
	public VirtualWeaselBufferStrategy() {
	}
	
	public VirtualWeaselBufferStrategy(int port, int length, int capacity, int ratio, String team) {
		this.port = port;
		this.length = length;
		this.capacity = capacity;
		this.ratio = ratio;
		this.team = team;
	}
	
	public void reset() {
		skipCounter = 0;
		cache = new HashMap<String, Boolean>();
	}
	
	public void resetSkipCounter() {
		skipCounter = 0;
	}
	
	public void incrementSkipCounter() {
		skipCounter++;
	}

	public boolean matchRatio() {
		// Ratio 0 always matches; otherwise it matches once ratio-1 skips are counted, so ratio 3
		// gives false at counters 0 and 1 and true from 2.
		if (ratio == 0)
			return true;
		else
			return skipCounter + 1 >= ratio;
	}
	
	public boolean matchTeam(String otherTeam) {
		// A null team never matches and is not cached.
		if (otherTeam == null)
			return false;
		String key = otherTeam;
		Boolean result = cache.get(key);
		if (result == null) {
			// team is a regular expression that must match the whole team name. A result stays
			// cached until reset() or setTeam.
			result = otherTeam.matches(team);
			cache.put(key, result);
		}
		return result;
	}
	
	public int getPort() {
		return port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public int getLength() {
		return length;
	}
	
	public void setLength(int length) {
		this.length = length;
	}
	
	public int getCapacity() {
		return capacity;
	}
	
	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}
	
	public String getTeam() {
		return team;
	}
	
	public void setTeam(String team) {
		this.team = team;
		// Cached results depend on the pattern, so they are dropped when it changes.
		if (cache != null) cache.clear();
	}
	
	public int getRatio() {
		return ratio;
	}
	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getSkipCounter() {
		return skipCounter;
	}

	public void setSkipCounter(int skipCounter) {
		this.skipCounter = skipCounter;
	}
	
	public static String[] getFieldNames() {
		// Names of the persisted fields, in the order of the constructor's arguments.
		return new String[] { "port", "length", "capacity", "ratio", "team"};
	}

	@Override
	public String toString() {
		return "VirtualWeaselBufferStrategy [port=" + port + ", length=" + length + ", capacity=" + capacity + ", ratio="
				+ ratio + ", team=" + team + "]";
	}
	
}
