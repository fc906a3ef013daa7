/*
 * Redoes a paste in which some pasted entities take the place of existing ones. Each entity with
 * an entry in the replacement map is handed, with that entry, to CoreUtils.replaceEntity. Every
 * other entity is added to the core as new, and the groups are then registered by name.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.actions.PasteAction;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.List;
import java.util.Map;

/**
 * This action replaces the given entities.
 */
public class ReplaceInPlaceAction extends PasteAction {

    public ReplaceInPlaceAction(Core core, List<Entity> entities, Map<Entity, Entity> replacements, List<EntityGroup> groups, Map<EntityGroup, EntityGroup> groupReplacements) {
        super(core, entities, replacements, groups, groupReplacements);
    }

    /**
     * Inserts the elements again.
     * @return the inserted elements
     */
    @Override
    public List<Entity> redo() {
        for (Entity entity : entities) {
            if (replacements.containsKey(entity)) {
                // The entity is given this core before the replacement call runs.
                entity.setCore(core);
                CoreUtils.replaceEntity(core, replacements.get(entity), entity, true);
            } else {
                core.addEntity(entity);
            }
        }

        // Groups are put into the core's group map under their names, so a group whose name
        // already exists overwrites the old entry. The editor is refreshed only when there is at
        // least one group.
        if (!groups.isEmpty()) {
            for (EntityGroup group : groups) {
                core.getEntityGroups().put(group.getName(), group);
            }
            refreshEditor();
        }
        return entities;
    }
}
