/*
 * Sets one property key to a new string value on several entities and keeps each entity's previous
 * value for undo. Redo leaves the parsing and any errors to CoreUtils.changeProperty and stores
 * its error text in result. Undo writes the old values back directly. Both directions return every
 * entity held by the action.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangePropertyAction extends Action {

	private final List<Entry>	entries;
	private final String		key, newvalue;

	public static class Entry {
		public Entity	entity;
		public Object	value;
	}

	public ChangePropertyAction(String _key, String _newvalue, List<Entity> _entities) {
		key = _key;
		newvalue = _newvalue;
		entries = new ArrayList<>(_entities.size());
		for (Entity entity : _entities) {
			Property property = entity.getProperty(key);
			Entry entry = new Entry();
			entry.entity = entity;
			// An entity without the key records null, and undo skips it while getProperty still
			// returns null.
			entry.value = property == null ? null : property.getValue();
			entries.add(entry);
		}
	}

	@Override
	public String getLabel() {
		return "ChangeProperty " + key;
	}

	@Override
	public List<Entity> undo() {
		List<Entity> result = new ArrayList<>(entries.size());
		for (Entry entry : entries) {
			Property property = entry.entity.getProperty(key);
			if (property != null) {
				property.setValue(entry.value);
				// checkEntityIdChanged is given the id from before onPropertiesChanged runs, so it
				// can compare the id before and after the restored value took effect.
				String oldid = entry.entity.getId();
				entry.entity.onPropertiesChanged();
				entry.entity.checkEntityIdChanged(oldid);
				entry.entity.onReset();
			}
			// The entity is added even when its property was missing, so the returned list always
			// holds every entry.
			result.add(entry.entity);
		}
		return result;
	}

	@Override
	public List<Entity> redo() {
		List<Entity> result = new ArrayList<>();

		// execute
		for (Entry entry : entries) {
			result.add(entry.entity);
		}
		StringBuilder err = new StringBuilder();
		// Error text is appended into err and kept in result for the caller.
		CoreUtils.changeProperty(result, key, newvalue, err);
		this.result = err.toString();

		return result;
	}

}
