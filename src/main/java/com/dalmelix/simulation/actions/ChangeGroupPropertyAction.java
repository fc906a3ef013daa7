/*
 * Records, for each given group, the current value of one property key; redo parses a new string
 * value into that property and undo writes the recorded value back. A group's property list is
 * built with prepareAllProperties before it is read and emptied again afterwards, so the
 * properties exist only for the length of one step. Redo writes one status line per group into
 * result instead of stopping at a missing key or a rejected value. Both directions refresh the
 * editor and return an empty list.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.editor.Property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeGroupPropertyAction extends Action {

	private final List<Entry>	entries;
	private final String		key, newvalue;

	public static class Entry {
		public EntityGroup	group;
		public Object		value;
	}

	public ChangeGroupPropertyAction(String _key, String _newvalue, List<EntityGroup> _groups) {
		key = _key;
		newvalue = _newvalue;
		entries = new ArrayList<>(_groups.size());
		for (EntityGroup group : _groups) {
			group.prepareAllProperties();
			Property property = group.getProperty(key);
			Entry entry = new Entry();
			entry.group = group;
			// A group without the key records null, and undo then writes nothing there as long as
			// getProperty still finds no such key.
			entry.value = property == null ? null : property.getValue();
			entries.add(entry);
			// The properties built just above are cleared right after reading, and each later step
			// builds them again.
			group.getProperties().clear();
		}
	}

	@Override
	public List<Entity> undo() {
		for (Entry entry : entries) {
			entry.group.prepareAllProperties();
			Property property = entry.group.getProperty(key);
			if (property != null) {
				property.setValue(entry.value);
			}
			entry.group.onAllPropertiesChanged();
			entry.group.clearAllProperties();
			entry.group.onReset();
		}
		refreshEditor();
		return Collections.emptyList();
	}

	@Override
	public List<Entity> redo() {
		StringBuilder error = new StringBuilder();
		for (Entry entry : entries) {
			entry.group.prepareAllProperties();
			Property property = entry.group.getProperty(key);
			// When the key is missing or check rejects the value, the group is left as it was, but
			// its prepared list is still cleared, just as on success.
			if (property == null) {
				error.append(entry.group + ": property not found...\n");
				entry.group.getProperties().clear();
			} else if (!property.check(newvalue)) {
				error.append(entry.group + ": value not allowed...\n");
				entry.group.getProperties().clear();
			} else {
				property.parse(newvalue);
				// After parse, the change hook, the clearing and the reset run in the same order
				// that undo uses.
				entry.group.onAllPropertiesChanged();
				entry.group.clearAllProperties();
				entry.group.onReset();
				error.append(entry.group + ": property updated\n");
			}
		}
		result = error.toString();
		refreshEditor();
		return Collections.emptyList();
	}

}
