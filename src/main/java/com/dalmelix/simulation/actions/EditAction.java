/*
 * Holds a single edit of one entity: property changes added one at a time as old and new strings,
 * an old and a new description, and old and new sets of groups and tags. The constructor snapshots
 * the entity's current groups and tags. The caller then fills in the new values with add, addGroup
 * and addTag before the action is redone. Undo and redo parse the chosen strings into properties,
 * set the description, run the change hooks with the id from before, and reset. After that they
 * replace the groups and tags.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EditAction extends Action {

	private final Entity							entity;
	private final String							oldDescription, newDescription;
	private final List<Entry>				entries;
	private final Set<String>					oldGroups, newGroups;
	private final Map<String, Object>		oldTags, newTags;

	public static class Entry {
		public String	key, oldValue, newValue;
	}

	public EditAction(Entity _entity, String _oldDescription, String _newDescription) {
		entity = _entity;
		oldDescription = _oldDescription;
		newDescription = _newDescription;
		entries = new ArrayList<>();
		// These are copies, so later edits to the entity don't change the snapshots.
		oldGroups = new HashSet<>(_entity.getGroups());
		// The new sets start empty, and redo replaces the entity's groups and tags with exactly
		// what was added, so a group or tag not added through addGroup or addTag is dropped.
		newGroups = new HashSet<>();
		oldTags = new HashMap<>(_entity.getTags());
		newTags = new HashMap<>();
	}

	@Override
	public String getLabel() {
		return "Edit " + entity.getId();
	}

	public void add(String _key, String _old, String _new) {
		Entry entry = new Entry();
		entry.key = _key;
		entry.oldValue = _old;
		entry.newValue = _new;
		entries.add(entry);
	}

	public void addGroup(String name) {
		newGroups.add(name);
	}

	public void addTag(String key, Object value) {
		newTags.put(key, value);
	}

	@Override
	public List<Entity> undo() {
		List<Entity> result = new ArrayList<>();
		result.add(entity);
		// Entries are applied in the order they were added. getProperty has to find every key,
		// since its result is used without a null check.
		for (Entry entry : entries) {
			Property property = entity.getProperty(entry.key);
			property.parse(entry.oldValue);
		}
		String oldid = entity.getId();
		entity.setDescription(oldDescription);
		entity.onPropertiesChanged();
		entity.checkEntityIdChanged(oldid);
		entity.onReset();
		if (undoGroups()) {
			refreshEditor();
		}
		undoTags();
		return result;
	}

	@Override
	public List<Entity> redo() {
		List<Entity> result = new ArrayList<>();
		result.add(entity);
		for (Entry entry : entries) {
			Property property = entity.getProperty(entry.key);
			property.parse(entry.newValue);
		}
		String oldid = entity.getId();
		entity.setDescription(newDescription);
		entity.onPropertiesChanged();
		entity.checkEntityIdChanged(oldid);
		entity.onReset();
		if (redoGroups()) {
			refreshEditor();
		}
		redoTags();
		return result;
	}

	private boolean undoGroups() {
		// Groups are rewritten, and the editor refreshed, only when the two sets differ. For
		// example, old {a} and new {a} leaves the entity's groups untouched.
		if (!newGroups.equals(oldGroups)) {
			entity.getGroups().clear();
			entity.getGroups().addAll(oldGroups);
			return true;
		}
		return false;
	}

	private boolean redoGroups() {
		if (!newGroups.equals(oldGroups)) {
			entity.getGroups().clear();
			entity.getGroups().addAll(newGroups);
			return true;
		}
		return false;
	}

	private void undoTags() {
		// Unlike groups, the tags are always replaced, even when nothing changed.
		entity.getTags().clear();
		entity.getTags().putAll(oldTags);
	}

	private void redoTags() {
		entity.getTags().clear();
		entity.getTags().putAll(newTags);
	}

}
