/*
 * Deletes entities while bridging over them: before each one is removed, every one of its inputs
 * is linked directly to every one of its outputs. Undo restores the snapshots of the deleted
 * entities and of the neighbours from CoreUtils.getPeriphery. Because it replaces the recorded
 * lists wholesale, any bridging link on a recorded entity is gone after undo.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DeleteRelinkAction extends Action {

	private final Core						core;
	private final List<Entry>				entries;
	private final List<Entry>				periphery;

	public static class Entry {
		public Entity		entity;
		public List<Entity>	inputs, outputs;
	}

	public DeleteRelinkAction(Core _core, List<Entity> _entities) {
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
		return list;
	}

	@Override
	public List<Entity> redo() {
		for (Entry entry : entries) {
			// Relinking runs first and reads the entity's lists as they stand before delEntity.
			// Entries are handled in order, so a later relink sees links that an earlier one
			// added.
			relinkInputsWithOutputs(entry.entity);
			core.delEntity(entry.entity);
		}
		return Collections.emptyList();
	}

	/**
	 * Example: with A and B feeding E, and E feeding C and D, this adds the links A-C, A-D, B-C
	 * and B-D.
	 */
	protected void relinkInputsWithOutputs(Entity _e) {
		for (Entity input : _e.getInputs()) {
			for (Entity output : _e.getOutputs()) {
				// A port below zero means the input has no link to this output yet, so an existing
				// link is never added twice.
				if (input.getOutputPort(output) < 0) {
					input.addOutput(output);
				}
			}
		}
	}
}
