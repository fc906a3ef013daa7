package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Waypoint for robot navigation.
 * Waypoint features:
 * - robot navigation between waypoints
 * - deadlock prevention by zone exclusion
 */
public class RobotWaypoint extends Entity {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Zones that robot will enter when passing current waypoint.
	 */
	protected List<RobotZone> zoneEntries;
	
	/**
	 * Zones that robot will exit when passing current waypoint. 
	 */
	protected List<RobotZone> zoneExits;

	/**
	 * Set to a new empty list by onReset and null before the first reset, which the tooltip then
	 * shows.
	 */
	protected transient List<Robot> robots;
	
	/**
	 * Map of robots that currently occupies a zone.
	 */
	protected static transient Map<String, Set<Robot>> zones;

	public RobotWaypoint() {
		sizex = 0.2;
		sizey = 0.2;
		sizez = 0.2;
        transparent = true;
        zoneEntries = new ArrayList<>();
        zoneExits = new ArrayList<>();
	}
	
	@Override
	public void onLoad() {
		super.onLoad();
		
		// A loaded instance can carry null lists, and the zone loops iterate them without a null
		// check.
		if (zoneEntries == null) zoneEntries = new ArrayList<>();
		if (zoneExits == null) zoneExits = new ArrayList<>();
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setListProperty("zoneEntries", zoneEntries, createPojoListProperty(RobotZone.class));
		setListProperty("zoneExits", zoneExits, createPojoListProperty(RobotZone.class));
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		zoneEntries = getListProperty("zoneEntries", RobotZone.class);
		zoneExits = getListProperty("zoneExits", RobotZone.class);
	}

	@Override
	public String getCategory() {
		return "Robot";
	}

	/**
	 * Shared by every waypoint: maps a zone name to the robots booked in it. It is static and
	 * transient, so it is null until the first onReset creates it.
	 */
	protected static synchronized void initializeZones() {
		zones = new HashMap<>();
	}

	@Override
	public void onReset() {
		super.onReset();
		robots = new ArrayList<>();
		if (zones == null) initializeZones();
		// The map is static, so each reset of any waypoint drops every robot's bookings across all
		// zones.
		zones.clear();
	}

	/**
	 * Checks if robot can pass current waypoint or must wait for zone release.
	 * 
	 * This method checks, for each zone entry of current waypoint, if there are other robots that currently occupy it.
	 * 
	 * @return Return true if robot can make movement to current waypoint, false otherwise
	 */
	public boolean canPassWaypoint(Robot robot) {
		// With no zone entries a robot may always pass.
		for (RobotZone zone : zoneEntries) {
			if (isZoneOccupied(zone.getZone(), robot)) return false;
		}
		return true;
	}

	/**
	 * Check if a zone is occupied.
	 * 
	 * @param zone Zone name
	 * @param ignore Robot that must be ignored during check
	 * @return Return true if zone is occupied, false otherwise
	 */
	public static final boolean isZoneOccupied(String zone, Robot ignore) {
		// Needs zones to exist, which means onReset has run, or this throws NullPointerException.
		// Example: bookings {A} with ignore A give false; bookings {A, B} with ignore A give true,
		// because another robot holds the zone.
		Set<Robot> all = zones.get(zone);
		if (all != null) {
			if (all.isEmpty()) return false;
			else if ((all.size() == 1) && (ignore != null) && all.contains(ignore)) return false;
			return true;
		}
		return false;
	}

	/**
	 * Releases the zones that robot exits, then books the zones that robot enters, by current waypoint.
	 * 
	 * @param robot Robot object
	 */
	public void onPassWaypoint(Robot robot) {		
		// robot exits from these zones
		for (RobotZone zone : zoneExits) {
			core.logInfo(this, "robot " + robot + " exits zone " + zone.getZone());
			// Exits run before entries, so a zone listed in both ends up booked. Leaving a zone
			// the robot never booked changes nothing.
			Set<Robot> all = zones.get(zone.getZone());
			if (all != null) all.remove(robot);
		}

		// robot enters booked zones
		for (RobotZone zone : zoneEntries) {
			core.logInfo(this, "robot " + robot + " enters zone " + zone.getZone());
			Set<Robot> all = zones.get(zone.getZone());
			if (all == null) {
				all = new HashSet<>();
				zones.put(zone.getZone(), all);
			}
			// A set, so passing the same waypoint twice books the robot only once.
			all.add(robot);
		}

		// Observers fire only after both exits and entries are applied.
		triggerObservers();
	}

	@Override
	public Object clone() {
		try {
			return (RobotWaypoint)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public Color getBackgroundColor() {
		return core.entityIdleColor;
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		getViewportPolygon(viewport, xpointsi, ypointsi);

		// draw rect
		if (!transparent) {
			// draw fill rect
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		// draw border
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		
		// mark special handling of waypoint
		if (isSpecialHandling()) {
			// draw detail rect
			xpointsi[0] += 2; ypointsi[0] += 2;
			xpointsi[1] -= 2; ypointsi[1] += 2;
			xpointsi[2] -= 2; ypointsi[2] -= 2;
			xpointsi[3] += 2; ypointsi[3] -= 2;
			g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		}

		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		onDetailsDraw(g, viewport);
	}
	
	public void onDetailsDraw(Graphics g, Viewport viewport) {
		if (viewport.showDetails(core)) {
			// The inset border in onDraw shifts the shared point arrays by 2 pixels, so they are
			// recomputed before the label is placed.
			getViewportPolygon(viewport, xpointsi, ypointsi);
			// draw text
			g.drawString(getId(), xpointsi[3], ypointsi[3] + 14);
		}
	}


	/**
	 * Check if this waypoint requires special handling.
	 * 
	 * @return Return true if this waypoint requires special handling, false otherwise
	 */
	public boolean isSpecialHandling() {
		// The same test decides whether onDraw adds the inset border.
		return (!getZoneEntries().isEmpty() || !getZoneExits().isEmpty());
	}

	@Override
	public String getToolTip() {
		return super.getToolTip() 
				+ "<br>robots=" + getRobots()
				+ "<br>zoneEntries=" + getZoneEntries().toString()
				+ "<br>zoneExits=" + getZoneExits().toString()
				;
	}

	public List<RobotZone> getZoneEntries() {
		return zoneEntries;
	}

	public void setZoneEntries(List<RobotZone> zoneEntries) {
		this.zoneEntries = zoneEntries;
	}

	public List<RobotZone> getZoneExits() {
		return zoneExits;
	}

	public void setZoneExits(List<RobotZone> zoneExits) {
		this.zoneExits = zoneExits;
	}

	public List<Robot> getRobots() {
		return robots;
	}

	public void setRobots(List<Robot> robots) {
		this.robots = robots;
	}

	@Override
	public boolean showLinks() {
		return true;
	}
	
}
