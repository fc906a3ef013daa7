/*
 * Removes all links of a set of entities through CoreUtils.removeAllEntityLinks and can put them
 * back. Besides the entities themselves, the constructor snapshots the inputs and outputs of the
 * entities that CoreUtils.getPeriphery returns for them. Undo restores both groups, so entities
 * outside the selection that the periphery set covers get their links back too. Undo and redo
 * return only the selection entities.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UnlinkAllAction extends Action {

	private final List<Entry> entries;
	/**
	 * Snapshots for the periphery set, which undo restores but never returns.
	 */
	private final List<Entry> periphery;
	
	public static class Entry {
		public Entity entity;
		public List<Entity> inputs;
		public List<Entity> outputs;
	}

	public UnlinkAllAction(List<Entity> entities) {
		this.entries = new ArrayList<>(entities.size());
		for (Entity entity : entities) {
			Entry entry = new Entry();
			entry.entity = entity;
			entry.inputs = new ArrayList<>(entity.getInputs());
			entry.outputs = new ArrayList<>(entity.getOutputs());
			this.entries.add(entry);
		}
		
		// Taken before any link is removed, while the selection still has its links.
		Set<Entity> set = CoreUtils.getPeriphery(entities, true, true);
		this.periphery = new ArrayList<>(set.size());
		for (Entity entity : set) {
			Entry entry = new Entry();
			entry.entity = entity;
			entry.inputs = new ArrayList<>(entity.getInputs());
			entry.outputs = new ArrayList<>(entity.getOutputs());
			this.periphery.add(entry);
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

		// Periphery entities are restored after the selection, and all their links are overwritten
		// with the saved copies.
		for (Entry entry : periphery) {
			Entity entity = entry.entity;
			
			entity.getInputs().clear();
			entity.getInputs().addAll(entry.inputs);
			
			entity.getOutputs().clear();
			entity.getOutputs().addAll(entry.outputs);
		}
		
		return undoEntities;
	}

	@Override
	public List<Entity> redo() {
		List<Entity> redoEntities = new ArrayList<>();

		for (Entry entry : entries) {
			redoEntities.add(entry.entity);
		}

		CoreUtils.removeAllEntityLinks(redoEntities, true);
		
		return redoEntities;
	}

}
