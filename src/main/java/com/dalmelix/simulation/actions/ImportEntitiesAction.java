/*
 * Undoable import that adds a fixed list of entities to the core on redo and removes those same
 * entities on undo.
 */
package com.dalmelix.simulation.actions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImportEntitiesAction extends Action {

    private final Core core;
    private final List<Entity> entities;

    public ImportEntitiesAction(Core core, List<Entity> importedEntities) {
        this.core = core;
        this.entities = new ArrayList<>(importedEntities);
    }

    @Override
    public List<Entity> undo() {
        for (var entity : entities) {
            core.getEntities().remove(entity);
        }
        // The removed entities are no longer in the core, so undo returns nothing to select.
        return Collections.emptyList();
    }

    @Override
    public List<Entity> redo() {
        for (var entity : entities) {
            core.addEntity(entity);
        }
        return entities;
    }

}
