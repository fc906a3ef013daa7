/*
 * Context action that opens the runtime dialog of the current selection in the current Animation
 * window: an entity directly, or for an item the entity returned by its getEntity().
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;

import java.util.List;

public class OpenRuntimeDialogFunction implements ContextFunction {
    @Override
    public String getTitle() { return "Open Runtime Dialog";
    }

    @Override
    public boolean isEnabled(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        return !selectedEntities.isEmpty() || !selectedItems.isEmpty();
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        Animation window = Animation.getCurrentInstance();
        if (window != null) {
            // Entities take precedence over items, and only the first of either list is used; a
            // selected item whose getEntity() is null opens nothing.
            if (!selectedEntities.isEmpty()) {
                Entity entity = selectedEntities.get(0);
                window.openRuntimeDialog(entity);
            } else if (!selectedItems.isEmpty()) {
                Entity entity = selectedItems.get(0).getEntity();
                if (entity != null) {
                    window.openRuntimeDialog(entity);
                }
            }
        }
        // Returns false in every case, including when no Animation window is current.
        return false;
    }
}
