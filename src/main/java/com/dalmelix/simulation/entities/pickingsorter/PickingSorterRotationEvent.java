/*
 * Event that performs one rotation step of its sorter by calling onRotate when it fires; hide
 * returns true for every instance of this event.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Event;

public class PickingSorterRotationEvent extends Event {

    private static final long serialVersionUID = 1L;

    private PickingSorter sorter;

    protected PickingSorterRotationEvent() {

    }

    public PickingSorterRotationEvent(long time, PickingSorter sorter) {
        super(time);
        this.sorter = sorter;
    }

    public PickingSorter getSorter() {
        return sorter;
    }

    public void setSorter(PickingSorter sorter) {
        this.sorter = sorter;
    }

    @Override
    public void onEvent() {
        sorter.onRotate();
    }

    @Override
    public boolean hide() {
        return true;
    }

}
