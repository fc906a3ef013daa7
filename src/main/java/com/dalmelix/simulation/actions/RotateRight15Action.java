/*
 * Undoable 15-degree right rotation. Before each rotation, redo saves a cloned copy of every
 * entity's property list. Undo puts that copy back and notifies the entity.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RotateRight15Action extends Action {

    private final List<Entity> entities;
    /**
     * Filled only by redo, just before each rotation, so undo needs redo to have run first; each
     * redo overwrites the previous snapshot.
     */
    private final Map<Entity, List<Property>> entries;

    public RotateRight15Action(List<Entity> entities) {
        this.entities = new ArrayList<>(entities);
        this.entries = new HashMap<>();
    }

    @Override
    public List<Entity> undo() {
        for (var entity : entities) {
            // Restoring the whole saved property list, rather than rotating back, returns the
            // exact earlier values.
            entity.setProperties(entries.get(entity));
            entity.onPropertiesChanged();
        }
        return entities;
    }

    @Override
    public List<Entity> redo() {
        for (var entity : entities) {
            var propertiesClone = new ArrayList<Property>(entity.getProperties().size());
            // Each property is cloned so the snapshot keeps its values when the rotation changes
            // the live property objects.
            entity.getProperties().forEach(p -> propertiesClone.add((Property) p.clone()));
            entries.put(entity, propertiesClone);
        }
        CoreUtils.rotateEntitiesRight15(entities);
        return entities;
    }

}
