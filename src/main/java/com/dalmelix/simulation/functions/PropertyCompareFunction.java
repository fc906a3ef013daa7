/*
 * Opens a PropertyCompareDialog for a pair of selected entities or a pair of selected items in the
 * current Animation window, and reports an error for any other selection.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.PropertyCompareDialog;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.List;

public class PropertyCompareFunction implements ContextFunction {
    @Override
    public String getTitle() {
        return "Compare Properties";
    }

    @Override
    public boolean isEnabled(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        // The entry is enabled from two selections upward, but action only handles exactly two, so
        // three entities and no items end in the error message.
        return selectedEntities.size() >= 2 || selectedItems.size() >= 2;
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        Animation window = Animation.getCurrentInstance();
        if (window != null) {
            // Entities are checked first, so two entities plus two items compare the entities.
            if (selectedEntities.size() == 2) {
                // The dialog is created only for its side effect; no reference is kept.
                new PropertyCompareDialog(window, selectedEntities.get(0), selectedEntities.get(1));
            } else if (selectedItems.size() == 2) {
                new PropertyCompareDialog(window, selectedItems.get(0), selectedItems.get(1));
            } else {
                DialogUtils.showError(
                        "Select two entities to compare properties.",
                        window);
            }
        }
        return false;
    }
}
