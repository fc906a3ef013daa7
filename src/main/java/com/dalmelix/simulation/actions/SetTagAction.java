/*
 * Records, per entity, the value a tag key held before a change, so that the change can be
 * reverted and replayed. The constructor takes the snapshot. Redo writes one new value to every
 * entity, and undo writes the snapshot back. Both store in result how many entities they touched.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;

import java.util.ArrayList;
import java.util.List;

public class SetTagAction extends Action {

	private final String key;

	private final Object newvalue;

	private final List<Entry> entries;

	public static class Entry {
		public Entity entity;
		public Object value;
	}

	public SetTagAction(List<Entity> entities, String key, Object newvalue) {
		this.key = key;
		this.newvalue = newvalue;

		this.entries = new ArrayList<>(entities.size());
		for (Entity entity : entities) {
			Entry entry = new Entry();
			entry.entity = entity;
			// A null here marks an entity that lacked the key; undo deletes the tag for it instead
			// of writing null back.
			entry.value = entity.getTags().get(key);
			this.entries.add(entry);
		}
	}
	
	@Override
	public List<Entity> undo() {
		List<Entity> undoEntities = new ArrayList<>(entries.size());
		
		int count = 0;
		for (Entry entry : entries) {
			if (entry.value != null) {
				count++; //counting only entities that had the tag before
				entry.entity.setTag(key, entry.value);
			} else {
				entry.entity.delTag(key);
			}
			
			undoEntities.add(entry.entity);
		}

		// Example: with three entities, one of which had the key before, undo reports 1 while redo
		// reports 3.
		result = count;
		
		return undoEntities;
	}

	@Override
	public List<Entity> redo() {
		List<Entity> redoEntities = new ArrayList<>();

		int count = 0;
		for (Entry entry : entries) {
			count++;
			entry.entity.setTag(key, newvalue);
			redoEntities.add(entry.entity);
		}

		result = count;
		
		return redoEntities;
	}

}
