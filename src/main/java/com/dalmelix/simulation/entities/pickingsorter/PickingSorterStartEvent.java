/*
 * Event that starts its sorter when fired, after the base Event handling; the runtime dialog
 * schedules it 1000 time units ahead.
 */
package com.dalmelix.simulation.entities.pickingsorter;

public class PickingSorterStartEvent extends PickingSorterEvent {

    private static final long serialVersionUID = 1L;

    public PickingSorterStartEvent() {

    }

    public PickingSorterStartEvent(PickingSorter entity, long time) {
        super(entity, time);
    }

    @Override
    public void onEvent() {
        super.onEvent();
        entity.startSorter();

    }

}
