/*
 * Base class for picking sorter events; it passes the scheduled time to Event and keeps the sorter
 * that the event acts on.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Event;

public abstract class PickingSorterEvent extends Event {

    private static final long serialVersionUID = 1L;

    protected PickingSorter entity;

    public PickingSorterEvent() {

    }

    public PickingSorterEvent(PickingSorter entity, long time) {
        super(time);
        this.entity = entity;
    }

}
