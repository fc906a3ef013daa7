/*
 * Tells a VirtualSCS that its positioning has finished by calling its onPositioningFinished from
 * onEvent at the scheduled time.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.VirtualSCS;

/**
 * This event is triggered to call onPositioningFinished() of 'scs'.
 */
public class VirtualSCSPositioningFinishedEvent extends Event {
    private static final long serialVersionUID = 1L;

    /**
     * Must be set, through the constructor or setScs, before the event fires, since onEvent uses
     * it without a null check.
     */
    protected VirtualSCS scs;

    public VirtualSCSPositioningFinishedEvent() {
    }

    public VirtualSCSPositioningFinishedEvent(long time, VirtualSCS scs) {
        super(time);
        this.scs = scs;
    }

    public VirtualSCS getScs() {
        return scs;
    }

    public void setScs(VirtualSCS scs) {
        this.scs = scs;
    }

    @Override
    public void onEvent() {
        this.scs.onPositioningFinished();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created +
                ", scs=" + scs + "]";
    }
}
