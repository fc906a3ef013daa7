/*
 * Event that calls stopSorter with 0 on its sorter after the base Event handling; the runtime
 * dialog schedules it 1000 time units ahead.
 */
package com.dalmelix.simulation.entities.pickingsorter;

public class PickingSorterStopEvent extends PickingSorterEvent {

    private static final long serialVersionUID = 1L;

    public PickingSorterStopEvent() {

    }

    public PickingSorterStopEvent(PickingSorter entity, long time) {
        super(entity, time);
    }

    @Override
    public void onEvent() {
        super.onEvent();
        entity.stopSorter(0);
    }

}
