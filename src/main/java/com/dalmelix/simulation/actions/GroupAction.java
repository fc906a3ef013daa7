/*
 * Undoable grouping: redo adds a group name to each entity and makes that name the parent of the
 * given entity groups, and undo takes both back. The constructor records what undo must restore:
 * the earlier parent of each entity group, and the entities that already had the group. Undo uses
 * these records instead of simply stripping what redo added.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupAction extends Action {

    private final List<Entity> entities;
    private final List<EntityGroup> entityGroups;
    /**
     * Parallel to entityGroups by index, so undo needs both lists to keep the same order and size.
     */
    private final List<String> oldParentGroupNames;
    private final String group;
    /**
     * Entities that already belonged to the group before the action; undo leaves their membership
     * alone.
     */
    private final Set<Entity> ignored;

    public GroupAction(List<Entity> entities, List<EntityGroup> entityGroups, String group) {
        this.entities = new ArrayList<>(entities);
        this.entityGroups = entityGroups;
        this.oldParentGroupNames = new ArrayList<>();
        // entityGroups may be null, in which case only entity membership changes.
        if (entityGroups != null) {
            entityGroups.forEach(entityGroup -> oldParentGroupNames.add(entityGroup.getParentGroupName()));
        }
        this.ignored = new HashSet<>();
        for (var entity : entities) {
            if (entity.getGroups().contains(group)) {
                ignored.add(entity);
            }
        }
        this.group = group;
    }

    @Override
    public List<Entity> undo() {
        for (var entity : entities) {
            if (!ignored.contains(entity)) {
                entity.getGroups().remove(group);
            }
        }
        if (entityGroups != null) {
            for (int i = 0; i < entityGroups.size(); i++) {
                entityGroups.get(i).setParentGroupName(oldParentGroupNames.get(i));
            }
        }
        refreshEditor();
        return entities;
    }

    @Override
    public List<Entity> redo() {
        CoreUtils.groupEntities(entities, group);
        if (entityGroups != null) {
            entityGroups.forEach(eg -> eg.setParentGroupName(group));
        }
        refreshEditor();
        return entities;
    }

}
