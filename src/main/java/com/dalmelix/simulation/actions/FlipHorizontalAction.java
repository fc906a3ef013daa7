/*
 * Undoable horizontal flip of a fixed entity list; undo repeats the same flip, relying on a second
 * horizontal flip to restore the entities.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class FlipHorizontalAction extends Action {

    private final List<Entity> entities;

    public FlipHorizontalAction(List<Entity> entities) {
        this.entities = new ArrayList<>(entities);
    }

    @Override
    public List<Entity> undo() {
        CoreUtils.flipEntitiesHorizontal(entities);
        return entities;
    }

    @Override
    public List<Entity> redo() {
        CoreUtils.flipEntitiesHorizontal(entities);
        return entities;
    }

}
