/*
 * Removes one tag key from several entities and keeps each entity's old value for undo. Redo
 * counts the entities for which delTag returned true. Undo counts the tags it set back. The count
 * is stored in result, and both directions return all of the entities.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;

import java.util.ArrayList;
import java.util.List;

public class DeleteTagAction extends Action {

	private final List<Entry>	entries;
	private final String		key;

	public static class Entry {
		public Entity	entity;
		public Object	value;
	}

	public DeleteTagAction(List<Entity> _entities, String _key) {
		key = _key;
		entries = new ArrayList<>(_entities.size());
		for (Entity entity : _entities) {
			Entry entry = new Entry();
			entry.entity = entity;
			entry.value = entity.getTags().get(key);
			entries.add(entry);
		}
	}

	@Override
	public List<Entity> undo() {
		List<Entity> result = new ArrayList<>(entries.size());
		int cnt = 0;
		for (Entry entry : entries) {
			// A null recorded value means the entity had no such tag, so undo deletes the key
			// instead of setting it.
			if (entry.value != null) {
				cnt++;
				entry.entity.setTag(key, entry.value);
			} else {
				entry.entity.delTag(key);
			}
			result.add(entry.entity);
		}
		this.result = cnt;
		return result;
	}

	@Override
	public List<Entity> redo() {
		List<Entity> result = new ArrayList<>();
		int cnt = 0;
		for (Entry entry : entries) {
			if (entry.entity.delTag(key)) {
				cnt++;
			}
			result.add(entry.entity);
		}
		this.result = cnt;
		return result;
	}

}
