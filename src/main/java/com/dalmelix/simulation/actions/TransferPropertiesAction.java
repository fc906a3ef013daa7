/*
 * Applies a template entity's properties to other entities through CoreUtils.transferProperties,
 * and can revert that. At construction, each entity's property keys and values are stored in two
 * index-aligned lists. Undo writes each value back under its key and then calls
 * onPropertiesChanged and onReset.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class TransferPropertiesAction extends Action {

	private final Entity template;

	private final List<Entry> entries;

	public static class Entry {
		public Entity entity;
		public List<String> keys;
		public List<Object> values;
	}

	public TransferPropertiesAction(Entity template, List<Entity> entities) {
		this.template = template;

		this.entries = new ArrayList<>(entities.size());
		for (Entity entity : entities) {
			Entry entry = new Entry();
			entry.entity = entity;

			// keys.get(i) pairs with values.get(i), since both lists grow together in the loop
			// below.
			entry.keys = new ArrayList<>(entity.getProperties().size());
			entry.values =  new ArrayList<>(entity.getProperties().size());
			for (Property proptery : entity.getProperties()) {
				entry.keys.add(proptery.getKey());
				entry.values.add(proptery.getValue());
			}

			this.entries.add(entry);
		}
	}
	
	@Override
	public List<Entity> undo() {
		List<Entity> undoEntities = new ArrayList<>(entries.size());
		
		for (Entry entry : entries) {
			Entity entity = entry.entity;

			for (int i = 0; i < entry.keys.size(); i++) {
				String key = entry.keys.get(i);
				Object value = entry.values.get(i);
				// Each property is looked up by key again, so the entity must still have every
				// property it had at construction.
				entity.getProperty(key).setValue(value);
			}

			entity.onPropertiesChanged();
			entity.onReset();

			undoEntities.add(entity);
		}

		return undoEntities;
	}

	@Override
	public List<Entity> redo() {
		List<Entity> redoEntities = new ArrayList<>();
		
		for (Entry entry : entries) {
			redoEntities.add(entry.entity);
		}

		// Returns the affected entities in the order they were passed to the constructor.
		CoreUtils.transferProperties(template, redoEntities);
		
		return redoEntities;
	}

}
