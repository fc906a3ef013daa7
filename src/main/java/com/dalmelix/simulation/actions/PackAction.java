/*
 * Undoable packing of entities. The constructor records each entity's position, and redo moves the
 * entities with CoreUtils.pack. Undo puts each entity back at its recorded coordinates.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class PackAction extends Action {

    public static class Entry {
        public Entity entity;
        public double posx;
        public double posy;
    }

    private final List<Entry> entries;

    public PackAction(List<Entity> entities) {
        this.entries = new ArrayList<>(entities.size());
        for (var entity : entities) {
            var entry = new Entry();
            entry.entity = entity;
            entry.posx = entity.getPosx();
            entry.posy = entity.getPosy();
            entries.add(entry);
        }
    }

    @Override
    public List<Entity> undo() {
        List<Entity> entities = new ArrayList<>(entries.size());
        for (var entry : entries) {
            entry.entity.setPosx(entry.posx);
            entry.entity.setPosy(entry.posy);
            // Called once, after both coordinates are set, so the entity reacts to the complete
            // move.
            entry.entity.onAttributesChanged();
            entities.add(entry.entity);
        }
        return entities;
    }

    @Override
    public List<Entity> redo() {
        var entities = new ArrayList<Entity>();
        for (var entry : entries) {
            entities.add(entry.entity);
        }
        CoreUtils.pack(entities);
        return entities;
    }

}
