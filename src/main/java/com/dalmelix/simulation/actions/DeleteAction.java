/*
 * Deletes entities from a core and undoes this by restoring the input and output lists of each
 * deleted entity and of each neighbour from snapshots taken at construction. The neighbours come
 * from CoreUtils.getPeriphery. Once the links are back, undo also hands each rich link held by a
 * restored entity to the entity at the other end. Both directions refresh the editor.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.mfs.MfsRichLink;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DeleteAction extends Action {

	private final Core			core;
	private final List<Entry>	entries;
	private final List<Entry>	periphery;

	public static class Entry {
		public Entity		entity;
		public List<Entity>	inputs, outputs;
	}

	public DeleteAction(Core _core, List<Entity> _entities) {
		core = _core;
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

	@SuppressWarnings("deprecation")
	@Override
	public List<Entity> undo() {
		List<Entity> list = new ArrayList<>(entries.size());
		for (Entry entry : entries) {
			Entity entity = entry.entity;
			entity.getInputs().clear();
			entity.getInputs().addAll(entry.inputs);
			entity.getOutputs().clear();
			entity.getOutputs().addAll(entry.outputs);
			core.addEntity(entity);
			list.add(entity);
		}
		for (Entry entry : periphery) {
			Entity entity = entry.entity;
			entity.getInputs().clear();
			entity.getInputs().addAll(entry.inputs);
			entity.getOutputs().clear();
			entity.getOutputs().addAll(entry.outputs);
		}
		// This runs after the neighbours' lists are restored, so it walks the complete inputs and
		// outputs. For each linked neighbour for which getRichLink returns a link, that link is
		// added to the neighbour; a null result adds nothing.
		for (Entry entry : entries) {
			for (Entity e : entry.entity.getInputs()) {
				MfsRichLink link = entry.entity.getRichLink(e);
				if (link != null) {
					e.addRichLink(link);
				}
			}
			for (Entity e : entry.entity.getOutputs()) {
				MfsRichLink link = entry.entity.getRichLink(e);
				if (link != null) {
					e.addRichLink(link);
				}
			}
		}
		refreshEditor();
		return list;
	}

	@Override
	public List<Entity> redo() {
		// Only the chosen entities are deleted; the neighbour snapshots are used by undo alone.
		for (Entry entry : entries) {
			core.delEntity(entry.entity);
		}
		refreshEditor();
		return Collections.emptyList();
	}

}
