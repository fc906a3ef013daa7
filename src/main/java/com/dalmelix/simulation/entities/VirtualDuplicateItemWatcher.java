/*
 * Detects two different item objects that share the same trimmed id. On start it registers itself
 * as an observer of every other entity. Each observed input then reaches onInputObserverTrigger,
 * which records the first item seen for each trimmed id. The same object seen again passes; a
 * different object under a known id throws a RuntimeException. The registry is transient and
 * rebuilt on every reset.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

import java.util.HashMap;
import java.util.Map;

public class VirtualDuplicateItemWatcher extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until onReset runs, so onInputObserverTrigger needs a reset before the first
	 * input.
	 */
	protected transient Map<String, Item> registry;

	@Override
	public String getCategory() {
		return "Virtual";
	}
	
	@Override
	public Object clone() {
		try {
			return (VirtualDuplicateItemWatcher) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	@Override
	public void onStarted() {
		super.onStarted();
		for (Entity e : core.getEntities()) {
			// Skips itself so that it does not observe its own inputs.
			if (e != this) {
				e.addObserver(this);
			}
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		registry = new HashMap<String, Item>();
	}

	/**
	 * @see com.dalmelix.simulation.core.Entity#onInputObserverTrigger(com.dalmelix.simulation.core.Entity,
	 *      com.dalmelix.simulation.core.Item)
	 */
	@Override
	public void onInputObserverTrigger(Entity entity, Item item) {
		String itemId = item.getTrimmedId();
		Item found = registry.get(itemId);
		if (found == null) {
			registry.put(itemId, item);
			core.logDebug(this, "register new item id " + itemId + " for item with index " + item.getIndex() + " at " + entity);
		} else if (found != item) {
			// The message names both items' indexes and entities, showing where each copy was
			// found.
			throw new RuntimeException(
					"detected already existing item id " + itemId + " for item with index " + item.getIndex() + " at " + entity + " and item with index " + found.getIndex() + " at " + found.getEntity());
		}
	}

	public Map<String, Item> getRegistry() {
		return registry;
	}

	public void setRegistry(Map<String, Item> registry) {
		this.registry = registry;
	}

}
