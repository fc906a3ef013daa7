/*
 * Enforces a limit on how many distinct items may be inside an entity group or about to enter it.
 * On start it collects the group's entities and registers itself as observer on them and on their
 * inputs. Each notification then recounts the items and throws the first time the count rises
 * above the capacity, staying quiet until the count drops back.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;

import java.awt.Graphics;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VirtualCapacityWatcher extends Entity {
	private static final long serialVersionUID = 1L;

	/**
	 * Name of the watched group, kept in sync with the "wachtingGroup" property.
	 */
	private String wachtingGroup;
	private int capacity;

	/**
	 * Filled by onStarted and cleared by onReset; onTrigger and addIncommingItems iterate it, so
	 * they rely on onStarted having run since the last reset.
	 */
	private transient List<Entity> entityGroup;
	private transient int totalItems = 0;
	/**
	 * Makes the error fire once per overrun: with capacity 3, a first count of 4 throws, a later
	 * count of 4 stays silent, and a count of 3 re-arms it.
	 */
	private transient boolean alreadyExceeded = false;

	public String getCategory() {
		return "Virtual";
	}

	public void onReset() {
		super.onReset();
		entityGroup = null;
		totalItems = 0;
		alreadyExceeded = false;
	}

	public void onStarted() {
		super.onStarted();
		// Inputs are observed as well, so an item waiting just outside the group also causes a
		// recount.
		entityGroup = core.getEntitiesInGroupRecursively(wachtingGroup);
		for(Entity e : entityGroup) {
			e.addObserver(this);
			List<Entity> inputsEntity = e.getInputs();
			for(Entity inputEntity : inputsEntity) {
				inputEntity.addObserver(this);
			}
		}
	}

	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("wachtingGroup", wachtingGroup);
		setIntegerProperty("capacity", capacity);
	}

	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		wachtingGroup = getStringProperty("wachtingGroup");
		capacity = getIntegerProperty("capacity");
	}

	public Object clone() {
		try {
			return (VirtualCapacityWatcher) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);
		g.drawString("Total TUs in the " + wachtingGroup + " : " + Integer.toString(totalItems), xpointsi[0] + 4, ypointsi[3] + 14);
	}

	public void onTrigger(Entity entity) {
		super.onTrigger(entity);
		totalItems = 0;
		// A set counts an item only once, even if it is both held by a group entity and offered by
		// an input.
		Set<Item> totalItemsInGroup = new HashSet<Item>();
		for(Entity e : entityGroup) {
			List<Item> itemsEntityGroup = e.getItems();

			totalItemsInGroup.addAll(itemsEntityGroup);
			// Repeating this per entity adds the same incoming items again, which the set absorbs.
			addIncommingItems(totalItemsInGroup);
		}

		totalItems = totalItemsInGroup.size();
		if (totalItems > capacity){
			if (!alreadyExceeded){
				System.out.println(totalItemsInGroup);
				core.logError(this, "all counted item: " + totalItemsInGroup);
				alreadyExceeded = true;
				throw new RuntimeException("More TUs in the loop than allowed !!!");
			}
		} else {
			alreadyExceeded = false;
		}

	}

	/**
	 * Adds the items that are about to enter the group from outside to the given set.
	 * Only the first item of each input entity is considered, queued items are ignored.
	 * @param set mutative HashSet of items
	 */
	public void addIncommingItems(Set<Item> set) {
		for(Entity entity : entityGroup) {
			List<Entity> inputsEntity = entity.getInputs();
			for (Entity inputEntity : inputsEntity) {
				// Inputs inside the group are skipped because their items are already counted
				// through getItems.
				if(!inputEntity.isGroup(wachtingGroup) && inputEntity.hasItem()) {
					int nextOutputPort = inputEntity.nextOutputPort();
					// Counts the waiting item only if the input will send it next to this group
					// entity, not to another output.
					if (nextOutputPort == inputEntity.getOutputPort(entity)) {
						set.add(inputEntity.getFirstItem());
					}
				}
			}
		}
	}
}
