/*
 * Undoable form of the unlink step: redo runs CoreUtils.smartUnLink on the stored selection. Undo
 * writes back the inputs and outputs that every entity in the core had when the action was built.
 * Because the whole core is restored and not only the selection, links changed on any other entity
 * are reverted as well.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmartUnLinkAction extends Action {

	private final Core core;

	private final List<Entity> list;
	
	private final List<Entry> entries;

	public static class Entry {
		public Entity entity;
		public List<Entity> inputs;
		public List<Entity> outputs;
	}

	public SmartUnLinkAction(Core core, List<Entity> selected) {
		this.core = core;
		// Copied so that later changes to the caller's selection list don't alter what redo acts
		// on.
		this.list = new ArrayList<>(selected);
		
		this.entries = new ArrayList<>(core.getEntities().size());
		for (Entity entity : core.getEntities()) {
			Entry entry = new Entry();
			entry.entity = entity;
			entry.inputs = new ArrayList<>(entity.getInputs());
			entry.outputs = new ArrayList<>(entity.getOutputs());
			this.entries.add(entry);
		}
	}

	@Override
	public List<Entity> undo() {
		for (Entry entry : entries) {
			Entity entity = entry.entity;
			// The lists are cleared and refilled in place rather than replaced, so each entity
			// keeps its own list objects.
			entity.getInputs().clear();
			entity.getInputs().addAll(entry.inputs);
			
			entity.getOutputs().clear();
			entity.getOutputs().addAll(entry.outputs);
		}
		
		return list;
	}

	@Override
	public List<Entity> redo() {
		CoreUtils.smartUnLink(core, list);
		return Collections.emptyList();
	}

}
