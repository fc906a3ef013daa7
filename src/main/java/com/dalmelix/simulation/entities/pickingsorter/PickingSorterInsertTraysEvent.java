/*
 * When fired, adds the sorter's trays and drop-off groups to the core, starting each tray right
 * after it is added. It then passes a copy of the sorter's barcode scanner collection to
 * CoreUtils.bringToFront.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.utils.CoreUtils;

import java.util.ArrayList;

public class PickingSorterInsertTraysEvent extends PickingSorterEvent {

    private static final long serialVersionUID = 1L;

    public PickingSorterInsertTraysEvent() {

    }

    public PickingSorterInsertTraysEvent(PickingSorter entity, long time) {
        super(entity, time);
    }

    @Override
    public void onEvent() {
        for (PickingSorterTray tray : entity.getTays()) {
            core.addEntity(tray);
            tray.onStarted();
        }

        entity.getDropOffGroups().values().forEach(group -> core.addEntity(group));

        CoreUtils.bringToFront(core, new ArrayList<>(entity.getBarcodeScanners()));
    }

}
