package com.dalmelix.simulation.entities;

import java.io.Serializable;

/**
 * One routing entry mapping a waypoint, or any waypoint, to the port used there.
 */
public class BinWeaselRoutingStrategy implements Serializable {

	private static final long serialVersionUID = 1L;
	private String waypoint; //	the waypoint where this entry will apply. Use "*" (or empty) for a generic entry that will apply to any waypoint
	private int port;				// the port to be used when the entry applies

	public BinWeaselRoutingStrategy() {
	}

	public BinWeaselRoutingStrategy(String waypoint, int port) {
		this.waypoint = waypoint;
		this.port = port;
	}

	public static String getDefaultEntry() {
		return "*";
	}

	/**
	 * Null, "*", empty and blank text all count as the generic entry, e.g. " * ".
	 */
	public static boolean isDefaultEntry(String value) {
		if (value == null) {
			return true;
		}
		value = value.trim();
		return value.equals("*") || value.isEmpty();
	}

	/**
	 * Matching is by text: waypoint 5 matches "5" but not "05" or " 5".
	 */
	public boolean match(int _waypoint) {
		return match(waypoint, Integer.toString(_waypoint));
	}

	private boolean match(String template, String pattern) {
		return isDefaultEntry(template) || template.equals(pattern);
	}

	@Override
	public String toString() {
		return "BinWeaselRoutingStrategy [waypoint=" + waypoint + ", port=" + port + "]";
	}

	public String getWaypoint() {
		return waypoint;
	}

	public void setWaypoint(String waypoint) {
		this.waypoint = waypoint;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public static String[] getFieldNames() {
		return new String[] { "waypoint", "port" };
	}

}
