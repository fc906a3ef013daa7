/*
 * Adds a batch of entities, and optionally entity groups, to a core, and undo removes them again.
 * Both lists are copied at construction, so later changes to the caller's lists don't change what
 * is redone. Groups are stored by name in the core's group map, and the editor is refreshed only
 * when groups are involved.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreateEntitiesAction extends Action {

	private final Core							core;
	private final List<Entity>					entities;
	private final List<EntityGroup>				groups;

	public CreateEntitiesAction(Core _core, List<Entity> _entities) {
		this(_core, _entities, Collections.emptyList());
	}

	public CreateEntitiesAction(Core _core, List<Entity> _entities, List<EntityGroup> _groups) {
		core = _core;
		entities = new ArrayList<>(_entities);
		groups = new ArrayList<>(_groups);
	}

	@Override
	public List<Entity> undo() {
		for (Entity entity : entities) {
			core.getEntities().remove(entity);
		}
		if (!groups.isEmpty()) {
			// The two-argument remove drops a name only while it still maps to this very group, so
			// a different group since registered under that name stays.
			groups.forEach(group -> core.getEntityGroups().remove(group.getName(), group));
			refreshEditor();
		}
		return Collections.emptyList();
	}

	@Override
	public List<Entity> redo() {
		for (Entity entity : entities) {
			core.addEntity(entity);
		}
		if (!groups.isEmpty()) {
			groups.forEach(group -> {
				// Each group is given the core before it is put into the map.
				group.setCore(core);
				core.getEntityGroups().put(group.getName(), group);
			});
			refreshEditor();
		}
		// Returns the internal list itself, not a copy.
		return entities;
	}

}
