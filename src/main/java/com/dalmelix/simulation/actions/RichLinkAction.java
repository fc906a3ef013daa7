/*
 * Undoable change to the rich link between two entities. The constructor takes a snapshot of the
 * inputs, outputs and rich links of both ends. Redo rebuilds plain links between the pair, then
 * either attaches the given link to both ends or deletes the rich link between them. Undo writes
 * all three snapshots back, clearing and refilling each entity's own collections.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.mfs.MfsRichLink;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RichLinkAction extends Action {

    public static class Entry {
        public Entity entity;
        public List<Entity> inputs;
        public List<Entity> outputs;
        public Set<MfsRichLink> richLinks;
    }

    private final List<Entry> entries;
    private final Entity from;
    private final Entity to;
    private final MfsRichLink link;

    public RichLinkAction(Entity from, Entity to, MfsRichLink link) {
        this.from = from;
        this.to = to;
        this.link = link;
        this.entries = new ArrayList<>(2);
        // Entries are taken for the target first and then the source, and redo passes the entities
        // to createEntityLinks in that same order.
        for (var entity : Arrays.asList(to, from)) {
            var entry = new Entry();
            entry.entity = entity;
            entry.inputs = new ArrayList<>(entity.getInputs());
            entry.outputs = new ArrayList<>(entity.getOutputs());
            // Copied so the snapshot does not follow later changes to the entity's set.
            entry.richLinks = new HashSet<>(entity.getRichLinks());
            entries.add(entry);
        }
    }

    @Override
    public List<Entity> undo() {
        var entities = new ArrayList<Entity>(entries.size());
        for (var entry : entries) {
            var entity = entry.entity;
            entity.getInputs().clear();
            entity.getInputs().addAll(entry.inputs);
            entity.getOutputs().clear();
            entity.getOutputs().addAll(entry.outputs);
            entity.getRichLinks().clear();
            entity.getRichLinks().addAll(entry.richLinks);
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
        // A null link, or one that is not rich, removes the rich link between the pair in both
        // directions; otherwise the same link object is added to both ends.
        if (link == null || !link.isRich()) {
            from.delRichLink(to);
            to.delRichLink(from);
        }
        else {
            from.addRichLink(link);
            to.addRichLink(link);
        }
        return entities;
    }

}
