/*
 * Pairs a state container with a key-sorted map of named state values; the helpers compare the
 * recorded "moving" and "posx" entries with the live movement of the object when it is an Entity.
 */
package com.dalmelix.simulation.core;

import java.util.Map;
import java.util.TreeMap;

public class RuntimeStateMap<T extends IRuntimeStateContainer> {

	protected T object;
	/**
	 * A TreeMap keeps keys in natural order and does not accept null keys.
	 */
	protected Map<String, Object> state = new TreeMap<>();

	public RuntimeStateMap() {
		super();
	}

	public RuntimeStateMap(T object) {
		this();
		this.object = object;
	}

	public T getObject() { return object; }
	public Map<String, Object> getState() { return state; }
	public void put(String key, Object value) {
		state.put(key, value);
	}
	public Object get(String key) {
		return state.get(key);
	}

	public boolean isStateMoving() {
		Object moving = state.get("moving");
		// A missing "moving" entry counts as not moving.
		return moving != null && (boolean) moving;
	}

	public boolean isStateHasMoved() {
		Object hasMoved = state.get("posx");
		return hasMoved != null;
	}

	public boolean isEntityMoving() {
		return object instanceof Entity && ((Entity) object).isMoving();
	}

	public boolean hasEntityMoved() {
		return object instanceof Entity && ((Entity) object).getMoveStopTime() > 0;
	}
}
