/*
 * Signals a VirtualMultiPlaceSRM that its positioning has finished by calling
 * onPositioningFinished when the event fires. The positioner is bound through the constructor or
 * setPositioner and is shown in toString.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.VirtualMultiPlaceSRM;

/**
 * This event is triggered to call onPositioningFinished() of 'positioner'.
 */
public class VirtualMultiPlaceSRMPositioningFinishedEvent extends Event {
    private static final long serialVersionUID = 1L;

    /**
     * Required before the event fires: onEvent calls it without a null check, so an event built
     * with the empty constructor needs setPositioner first.
     */
    protected VirtualMultiPlaceSRM positioner;

    public VirtualMultiPlaceSRMPositioningFinishedEvent() {
    }

    public VirtualMultiPlaceSRMPositioningFinishedEvent(long time, VirtualMultiPlaceSRM positioner) {
        super(time);
        this.positioner = positioner;
    }

    public VirtualMultiPlaceSRM getPositioner() {
        return positioner;
    }

    public void setPositioner(VirtualMultiPlaceSRM positioner) {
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
