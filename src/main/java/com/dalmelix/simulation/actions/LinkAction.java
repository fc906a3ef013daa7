/*
 * Undoable linking of entities. The constructor takes a snapshot of each entity's input and output
 * lists. Redo rebuilds the links among the entities through CoreUtils.createEntityLinks, and undo
 * writes the snapshots back.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class LinkAction extends Action {

    public static class Entry {
        public Entity entity;
        public List<Entity> inputs;
        public List<Entity> outputs;
    }

    private final List<Entry> entries;

    public LinkAction(List<Entity> entities) {
        this.entries = new ArrayList<>(entities.size());
        for (var entity : entities) {
            var entry = new Entry();
            entry.entity = entity;
            // Copies are kept because the entity's own lists are changed in place later.
            entry.inputs = new ArrayList<>(entity.getInputs());
            entry.outputs = new ArrayList<>(entity.getOutputs());
            entries.add(entry);
        }
    }

    @Override
    public List<Entity> undo() {
        List<Entity> entities = new ArrayList<>(entries.size());
        for (var entry : entries) {
            var entity = entry.entity;
            // The entity's own list objects are cleared and refilled rather than replaced, so any
            // other holder of those lists sees the restored links.
            entity.getInputs().clear();
            entity.getInputs().addAll(entry.inputs);
            entity.getOutputs().clear();
            entity.getOutputs().addAll(entry.outputs);
            entities.add(entity);
        }
        return entities;
    }

    @Override
    public List<Entity> redo() {
        var entities = new ArrayList<Entity>();
        for (var entry : entries) {
            entities.add(entry.entity);
        }
        CoreUtils.createEntityLinks(entities);
        return entities;
    }

}
