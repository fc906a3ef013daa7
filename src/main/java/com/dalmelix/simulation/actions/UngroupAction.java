/*
 * Removes a group name from entities and detaches any listed entity groups whose parent is that
 * group, with undo. Before anything changes, the constructor notes which entities lack the group
 * and saves the parent names of the entity groups. Undo adds the group back only to entities that
 * had it and restores every saved parent name. Both directions finish with refreshEditor.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UngroupAction extends Action {

	private final List<Entity> entities;

	private final Set<Entity> ignored;
	
	private final List<EntityGroup> entityGroups;
	/**
	 * Index-aligned with entityGroups: entry i is the parent name of group i.
	 */
	private final List<String> oldParentGroupNames; //old parent group names of the entity groups to ungroup

	private final String group;
	
	public UngroupAction(List<Entity> entities, List<EntityGroup> entityGroups, String group) {
		this.entities = new ArrayList<>(entities);
		this.entityGroups = entityGroups;

		this.oldParentGroupNames = new ArrayList<>();
		// entityGroups may be null; then no parent names are saved, and both undo and redo skip
		// that step.
		if (entityGroups != null) {
			entityGroups.forEach(entityGroup -> this.oldParentGroupNames.add(entityGroup.getParentGroupName()));
		}
		
		this.ignored = new HashSet<>();

		for (Entity entity : entities) {
			// Uses the parameter, since this.group is assigned only after this loop.
			if (!entity.getGroups().contains(group)) {
				this.ignored.add(entity);
			}
		}

		this.group = group;
	}
	
	@Override
	public List<Entity> undo() {
		for (Entity entity : entities) {
			if (!this.ignored.contains(entity)) { //only entities that actually had the group
				entity.getGroups().add(group);
			}
		}
		
		if (this.entityGroups != null) {
			for (int i = 0; i < this.entityGroups.size(); i++) {
				EntityGroup entityGroup = this.entityGroups.get(i);
				entityGroup.setParentGroupName(this.oldParentGroupNames.get(i)); //restore old parent relationships
			}
		}
		
		refreshEditor();
		
		return entities;
	}

	@Override
	public List<Entity> redo() {
		CoreUtils.ungroupEntities(entities, group);
		
		if (this.entityGroups != null) {
			this.entityGroups.forEach(entityGroup -> {
				// Only groups whose parent is the removed group are detached, and their parent
				// becomes the empty string.
				if (this.group.equals(entityGroup.getParentGroupName())) {
					entityGroup.setParentGroupName("");
				}
			});
		}
		
		refreshEditor();
		
		return entities;
	}

}
