/*
 * Removes the links of a list of entities through CoreUtils.removeEntityLinks and can put them
 * back. Each entity's inputs and outputs are copied at construction. Undo clears the live lists
 * and refills them from those copies.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class UnlinkAction extends Action {

	private final List<Entry> entries;

	public static class Entry {
		public Entity entity;
		public List<Entity> inputs;
		public List<Entity> outputs;
	}

	public UnlinkAction(List<Entity> entities) {
		this.entries = new ArrayList<>(entities.size());
		for (Entity entity : entities) {
			Entry entry = new Entry();
			entry.entity = entity;
			// These are copies, not references: the live lists change on redo, and the copies must
			// keep the old links.
			entry.inputs = new ArrayList<>(entity.getInputs());
			entry.outputs = new ArrayList<>(entity.getOutputs());
			this.entries.add(entry);
		}
	}

	@Override
	public List<Entity> undo() {
		List<Entity> undoEntities = new ArrayList<>(entries.size());
		for (Entry entry : entries) {
			Entity entity = entry.entity;
			
			entity.getInputs().clear();
			entity.getInputs().addAll(entry.inputs);
			
			entity.getOutputs().clear();
			entity.getOutputs().addAll(entry.outputs);
			
			undoEntities.add(entity);
		}

		return undoEntities;
	}

	@Override
	public List<Entity> redo() {
		List<Entity> redoEntities = new ArrayList<>();

		// Rebuilds the entity list from the entries, in construction order, before handing it to
		// the removal.
		for (Entry entry : entries) {
			redoEntities.add(entry.entity);
		}

		CoreUtils.removeEntityLinks(redoEntities);
		
		return redoEntities;
	}

}
