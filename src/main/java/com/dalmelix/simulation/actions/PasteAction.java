/*
 * Undoable paste of entities and entity groups into a core. A pasted entity either is simply added
 * or takes the place of an existing entity listed in replacements. A pasted group is stored under
 * its name, and undo puts back the group it displaced, if any. Redo applies the paste and undo
 * reverses it entry by entry, using the same maps in both directions.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PasteAction extends Action {

    protected final Core core;
    protected final List<Entity> entities;
    /**
     * Maps each pasted entity to the entity it takes the place of; pasted entities without an
     * entry are just added and removed.
     */
    protected final Map<Entity, Entity> replacements;
    protected final List<EntityGroup> groups;
    /**
     * Maps each pasted group to the group that was stored under the same name before the paste.
     */
    private final Map<EntityGroup, EntityGroup> groupReplacements;

    public PasteAction(Core core, List<Entity> entities) {
        this(core, entities, Collections.emptyMap());
    }

    public PasteAction(Core core, List<Entity> entities, Map<Entity, Entity> replacements) {
        this(core, entities, replacements, Collections.emptyList(), Collections.emptyMap());
    }

    public PasteAction(Core core, List<Entity> entities, Map<Entity, Entity> replacements, List<EntityGroup> groups, Map<EntityGroup, EntityGroup> groupReplacements) {
        this.core = core;
        this.entities = new ArrayList<>(entities);
        this.replacements = new HashMap<>(replacements);
        this.groups = new ArrayList<>(groups);
        this.groupReplacements = new HashMap<>(groupReplacements);
    }

    @Override
    public List<Entity> undo() {
        for (var entity : entities) {
            // Reverses the swap made by redo: the original entity goes back in place of the pasted
            // one.
            if (replacements.containsKey(entity)) {
                CoreUtils.replaceEntity(core, entity, replacements.get(entity), false);
            }
            else {
                core.getEntities().remove(entity);
            }
        }
        if (!groups.isEmpty()) {
            for (var group : groups) {
                if (groupReplacements.containsKey(group)) {
                    // A displaced group is put back under its name; a group that displaced nothing
                    // has its name removed from the map.
                    core.getEntityGroups().put(group.getName(), groupReplacements.get(group));
                }
                else {
                    core.getEntityGroups().remove(group.getName());
                }
            }
            // The editor is refreshed only when groups changed.
            refreshEditor();
        }
        // Removed entities are no longer in the core, so undo returns nothing to select.
        return Collections.emptyList();
    }

    @Override
    public List<Entity> redo() {
        for (var entity : entities) {
            if (replacements.containsKey(entity)) {
                // The pasted entity is attached to this core before it takes the original's place.
                entity.setCore(core);
                CoreUtils.replaceEntity(core, replacements.get(entity), entity, false);
            }
            else {
                core.addEntity(entity);
            }
        }
        if (!groups.isEmpty()) {
            for (var group : groups) {
                core.getEntityGroups().put(group.getName(), group);
            }
            refreshEditor();
        }
        return entities;
    }

}
