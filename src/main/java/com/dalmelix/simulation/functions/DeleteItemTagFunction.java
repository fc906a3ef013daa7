/*
 * Removes one user-chosen tag from every selected item and reports the result in an info dialog.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.List;
import java.util.Set;

/**
 * Deletes a chosen tag from the selected {@link Item}s.
 */
public class DeleteItemTagFunction implements ContextFunction {

    @Override
    public String getTitle() {
        return "Delete Item Tags";
    }

    @Override
    public boolean isEnabled(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        // Offered only when items are selected and no entities are.
        return selectedEntities.isEmpty() && !selectedItems.isEmpty();
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        if (selectedItems.size() > 0) {
            // The dialog offers the tags collected from all selected items; a null key means
            // nothing is deleted.
            final Set<String> tags = CoreUtils.getAllItemTags(selectedItems);
            final String key = DialogUtils.showGetTagDialog("Delete Tags", tags, Animation.getCurrentInstance());
            if (key != null) {
                for (Item item : selectedItems) {
                    item.delTag(key);
                }
                // The reported count is the number of selected items, whether or not each one
                // carried the tag.
                DialogUtils.showInfo(selectedItems.size() + " tags deleted.", Animation.getCurrentInstance());
            }
        }
        return false;
    }
}
