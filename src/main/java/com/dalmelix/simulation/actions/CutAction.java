/*
 * Removes entities, and optionally groups, from a core, and undo puts them back with their old
 * links. The constructor snapshots the input and output lists of each cut entity and of each
 * neighbour found by CoreUtils.getPeriphery, so undo can rewrite those lists whatever the removal
 * did to them. The given groups are widened with all their child groups, found recursively. Undo
 * rewrites the lists, adds the entities again, puts the groups back under their names and
 * refreshes the editor.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CutAction extends Action {

	private final Core						core;
	private final Set<EntityGroup>			groups;
	private final List<Entry>				entries;
	private final List<Entry>				periphery;

	public static class Entry {
		public Entity		entity;
		public List<Entity>	inputs, outputs;
	}

	public CutAction(Core _core, List<Entity> _entities) {
		// A null group list means no groups: the set stays empty, and redo and undo skip the group
		// steps.
		this(_core, _entities, null);
	}

	public CutAction(Core _core, List<Entity> _entities, List<EntityGroup> _groups) {
		core = _core;
		// A set, so a child group reached both directly and through its parent is held only once.
		groups = new HashSet<>();
		if (_groups != null) {
			groups.addAll(_groups);
			_groups.forEach(g -> groups.addAll(g.getChildGroupsRecursively()));
		}
		entries = new ArrayList<>(_entities.size());
		for (Entity entity : _entities) {
			Entry entry = new Entry();
			entry.entity = entity;
			entry.inputs = new ArrayList<>(entity.getInputs());
			entry.outputs = new ArrayList<>(entity.getOutputs());
			entries.add(entry);
		}
		Set<Entity> set = CoreUtils.getPeriphery(_entities, true, true);
		periphery = new ArrayList<>(set.size());
		for (Entity entity : set) {
			Entry entry = new Entry();
			entry.entity = entity;
			entry.inputs = new ArrayList<>(entity.getInputs());
			entry.outputs = new ArrayList<>(entity.getOutputs());
			periphery.add(entry);
		}
	}

	@Override
	public List<Entity> undo() {
		List<Entity> list = new ArrayList<>(entries.size());
		for (Entry entry : entries) {
			Entity entity = entry.entity;
			entity.getInputs().clear();
			// The lists are restored before addEntity, so the entity goes back into the core
			// already holding its recorded links.
			entity.getInputs().addAll(entry.inputs);
			entity.getOutputs().clear();
			entity.getOutputs().addAll(entry.outputs);
			core.addEntity(entity);
			list.add(entity);
		}
		// Neighbours outside the cut get their full earlier lists back, which brings back their
		// links to the cut entities.
		for (Entry entry : periphery) {
			Entity entity = entry.entity;
			entity.getInputs().clear();
			entity.getInputs().addAll(entry.inputs);
			entity.getOutputs().clear();
			entity.getOutputs().addAll(entry.outputs);
		}
		if (!groups.isEmpty()) {
			groups.forEach(g -> {
				core.getEntityGroups().put(g.getName(), g);
			});
			refreshEditor();
		}
		return list;
	}

	@Override
	public List<Entity> redo() {
		for (Entry entry : entries) {
			core.delEntity(entry.entity);
		}
		if (!groups.isEmpty()) {
			groups.forEach(g -> {
				// Groups are removed by name alone, while undo puts the same group objects back.
				core.getEntityGroups().remove(g.getName());
			});
			refreshEditor();
		}
		return Collections.emptyList();
	}

}
