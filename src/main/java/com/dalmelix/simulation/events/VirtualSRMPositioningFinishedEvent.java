/*
 * Schedules the end of a VirtualSRM positioning move; onEvent calls onPositioningFinished on the
 * stored positioner, and toString lists the positioner next to the base event fields.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.VirtualSRM;

/**
 * This event is triggered to call onPositioningFinished() of 'positioner'.
 */
public class VirtualSRMPositioningFinishedEvent extends Event {
    private static final long serialVersionUID = 1L;

    /**
     * Must be non-null when the event fires; the empty constructor leaves it null until
     * setPositioner is called.
     */
    protected VirtualSRM positioner;

    public VirtualSRMPositioningFinishedEvent() {
    }

    public VirtualSRMPositioningFinishedEvent(long time, VirtualSRM positioner) {
        super(time);
        this.positioner = positioner;
    }

    public VirtualSRM getPositioner() {
        return positioner;
    }

    public void setPositioner(VirtualSRM positioner) {
        this.positioner = positioner;
    }

    @Override
    public void onEvent() {
        this.positioner.onPositioningFinished();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created +
                ", positioner=" + positioner + "]";
    }
}
