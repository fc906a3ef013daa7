/*
 * Undoable reshape of one entity through one handle. Redo applies the stored drag offset, and undo
 * applies the same handle with the offset negated; dx 12.5 and dy -4 are undone with -12.5 and 4.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;

import java.util.ArrayList;
import java.util.List;

public class ReshapeAction extends Action {

    private final Entity entity;
    private final int handle;
    private final double dx;
    private final double dy;
    /**
     * Passed unchanged in both directions; only the offsets are negated.
     */
    private final int sepx;
    private final int sepy;

    public ReshapeAction(Entity entity, int handle, double dx, double dy, int sepx, int sepy) {
        this.entity = entity;
        this.handle = handle;
        this.dx = dx;
        this.dy = dy;
        this.sepx = sepx;
        this.sepy = sepy;
    }

    @Override
    public List<Entity> undo() {
        var entities = new ArrayList<Entity>();
        entities.add(entity);
        entity.onReshape(handle, -dx, -dy, sepx, sepy);
        return entities;
    }

    @Override
    public List<Entity> redo() {
        var entities = new ArrayList<Entity>();
        entities.add(entity);
        entity.onReshape(handle, dx, dy, sepx, sepy);
        return entities;
    }

}
