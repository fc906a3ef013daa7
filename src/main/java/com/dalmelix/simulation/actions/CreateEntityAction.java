/*
 * Adds one entity to a core on redo and deletes it through delEntity on undo; redo returns a new
 * one-element list holding that entity, and undo returns an empty list.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreateEntityAction extends Action {

	private final Core	core;
	private final Entity	entity;

	public CreateEntityAction(Core _core, Entity _entity) {
		core = _core;
		entity = _entity;
	}

	@Override
	public List<Entity> undo() {
		core.delEntity(entity);
		return Collections.emptyList();
	}

	@Override
	public List<Entity> redo() {
		List<Entity> list = new ArrayList<>();
		list.add(entity);
		core.addEntity(entity);
		return list;
	}

}
