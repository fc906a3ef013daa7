/*
 * Describes one capacity entry rule made of a control entity id, an output port and a destination
 * pattern. reset resolves the id against the core and starts a fresh result cache. match then
 * accepts a move only from that exact entity instance, on that port, with a non-null destination
 * that fully matches the regular expression, and caches the outcome per destination string.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VirtualCapacityControlPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private String entity;
	private String destination;
	private int port;
	private transient Entity controlPoint;

	/**
	 * Keyed by destination string and filled by match; reset recreates it and a pattern change
	 * clears it.
	 */
	protected transient Map<String, Boolean> cache;

	public VirtualCapacityControlPoint() {
	}

	public VirtualCapacityControlPoint(String entity, String destination, int port) {
		super();
		this.entity = entity;
		this.destination = destination;
		this.port = port;
	}

	/**
	 * Names the three configurable fields of a control point.
	 */
	public static String[] getFieldNames() {
		return new String[] { "entity", "destination", "port" };
	}

	public void reset(Core core) {
		controlPoint = core.getEntityById(entity);
		cache = new HashMap<String, Boolean>();
	}

	public boolean match(Entity _entity, int _port, String _destination) {
		if (_entity != controlPoint) {
			return false;
		}
		if (_port != port) {
			return false;
		}
		if (_destination == null) {
			return false;
		}
		Boolean result = cache.get(_destination);
		if (result == null) {
			// String.matches requires the whole destination to match, so the pattern "A.*" accepts
			// "A12" but not "BA12".
			result = _destination.matches(destination);
			cache.put(_destination, result);
		}
		return result;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
		// Clearing drops results computed for the old pattern; before the first reset there is no
		// cache to clear.
		if (cache != null) cache.clear();
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public Entity getControlPoint() {
		return controlPoint;
	}

	public void setControlPoint(Entity controlPoint) {
		this.controlPoint = controlPoint;
	}

	@Override
	public String toString() {
		return "VirtualCapacityControlPoint [entity=" + entity + ", destination=" + destination + ", port=" + port + "]";
	}
}
