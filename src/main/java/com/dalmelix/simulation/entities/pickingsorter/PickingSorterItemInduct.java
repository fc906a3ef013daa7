/*
 * Adjacent place that holds created items and loads them onto passing trays in the order they were
 * queued. It accepts an item only while it holds none, is not in error, the item is not moving and
 * no transfer is under way. Its runtime dialog is the induct dialog.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;

import javax.swing.JFrame;

public class PickingSorterItemInduct extends PickingSorterAdjacentPlace {

    private static final long serialVersionUID = 1L;

    @Override
    public void handleTray(PickingSorterTray tray) {
        // Loads an item only onto an empty tray that is not in error, and only when an item is
        // waiting; the first queued item goes first.
        if (tray.isEmpty() && !tray.isError() && !items.isEmpty()) {
            Item si = items.remove(0);
            core.logDebug(this, "Adding " + si + " to " + tray);
            tray.onInput(this, si);
        }
    }

    @Override
    public EntityRuntimeDialog getRuntimeDialog(JFrame myParent) {
        return new PickingSorterInductRuntimeDialog(myParent);
    }

    @Override
    public boolean readyForInput(Entity input, Item item) {
        return !hasItem() && !isError() && !item.isMoving() && !inTransfer();
    }

    @Override
    public double getInputOffsetx(Entity input, Item item) {
        return 0.0;
    }

    @Override
    public double getInputOffsety(Entity input, Item item) {
        return 0.0;
    }

}
