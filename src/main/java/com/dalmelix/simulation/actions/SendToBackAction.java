/*
 * Undoable move of entities to the back of the core's entity order. The constructor records each
 * entity's position in the list, and redo moves the entities through CoreUtils.sendToBack. Undo
 * removes the moved entities and reinserts each at its recorded position.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SendToBackAction extends Action {

    public static class Entry {
        public Entity entity;
        public int index;
    }

    private final Core core;
    private final List<Entry> entries;

    public SendToBackAction(Core core, List<Entity> entities) {
        this.core = core;
        this.entries = new ArrayList<>(entities.size());
        for (var entity : entities) {
            var entry = new Entry();
            entry.entity = entity;
            // Recorded when the action is built, so it must be built before the entities move.
            entry.index = core.getEntities().indexOf(entity);
            entries.add(entry);
        }
    }

    @Override
    public List<Entity> undo() {
        var entities = new ArrayList<Entity>(entries.size());
        for (var entry : entries) {
            entities.add(entry.entity);
            // Every entity is removed before any is reinserted, so the recorded indices refer to
            // the list without them.
            core.getEntities().remove(entry.entity);
        }
        // Ascending order keeps each recorded index valid. With entities at 2 and 5, inserting at
        // 2 first puts the other back at 5. Inserting at 5 first would push it to 6 when the
        // second insertion lands.
        var sorted = new ArrayList<Entry>(entries);
        Collections.sort(sorted, new Comparator<Entry>() {
            @Override
            public int compare(Entry e1, Entry e2) {
                return Integer.compare(e1.index, e2.index);
            }
        });
        for (var entry : sorted) {
            core.getEntities().add(entry.index, entry.entity);
        }
        return entities;
    }

    @Override
    public List<Entity> redo() {
        var entities = new ArrayList<Entity>();
        for (var entry : entries) {
            entities.add(entry.entity);
        }
        CoreUtils.sendToBack(core, entities);
        return entities;
    }

}
