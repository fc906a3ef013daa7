/*
 * Undoable left rotation of a fixed entity list; undo rotates the same entities right.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class RotateLeftAction extends Action {

    private final List<Entity> entities;

    public RotateLeftAction(List<Entity> entities) {
        this.entities = new ArrayList<>(entities);
    }

    @Override
    public List<Entity> undo() {
        CoreUtils.rotateEntitiesRight(entities);
        return entities;
    }

    @Override
    public List<Entity> redo() {
        CoreUtils.rotateEntitiesLeft(entities);
        return entities;
    }

}
