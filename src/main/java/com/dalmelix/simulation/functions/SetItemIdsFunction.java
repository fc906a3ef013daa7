/*
 * Context action that gives every selected item the same new id entered by the user, offering the
 * first item's current id as the default.
 */
package com.dalmelix.simulation.functions;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

import java.util.List;

import javax.swing.JOptionPane;

public class SetItemIdsFunction implements ContextFunction {

    @Override
    public String getTitle() {
        return "Set Item Ids";
    }

    @Override
    public boolean isEnabled(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        return !selectedItems.isEmpty();
    }

    @Override
    public boolean action(Core core, List<Entity> selectedEntities, List<Item> selectedItems) {
        if (!selectedItems.isEmpty()) {
            String oldId = selectedItems.get(0).getId();
            String newId = (String) JOptionPane.showInputDialog(
                null, "Enter new id for " + selectedItems.size() + " item(s)",
                "Change Id", JOptionPane.PLAIN_MESSAGE, null, null, oldId);
            // A cancelled prompt returns null and changes nothing; an empty string is still
            // applied.
            if (newId != null) {
                // Ids are written while holding the core's mutex, so other code locking the same
                // object does not see a partly renamed set.
                synchronized (core.getMutex()) {
                    for (Item item : selectedItems) {
                        item.setId(newId);
                    }
                }
            }
        }
        return false;
    }
}
