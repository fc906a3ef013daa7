/*
 * Callback invoked with a picking sorter tray reported as empty.
 */
package com.dalmelix.simulation.entities.pickingsorter;

public interface PickingSorterEmptyTrayListener {

    void notifyAboutEmptyTray(PickingSorterTray pickingSorterTray);

}
