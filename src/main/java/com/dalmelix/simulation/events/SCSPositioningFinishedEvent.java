/*
 * Signals a BinSCS that its positioning has finished. At the scheduled time onEvent calls that
 * unit's onPositioningFinished, and toString adds the unit to the base event fields.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.BinSCS;

/**
 * This event is triggered to call onPositioningFinished() of 'scs'.
 *
 */
@Deprecated
public class SCSPositioningFinishedEvent extends Event
{
    private static final long serialVersionUID = 1L;

    /**
     * Unit to notify; it must be set, through the constructor or setScs, before the event fires,
     * because onEvent uses it without a null check.
     */
    protected BinSCS scs;

    public SCSPositioningFinishedEvent()
    {
    }

    public SCSPositioningFinishedEvent(long time, BinSCS scs)
    {
        super(time);
        this.scs = scs;
    }

    public BinSCS getScs()
    {
        return scs;
    }

    public void setScs(BinSCS scs)
    {
        this.scs = scs;
    }

    @Override
    public void onEvent()
    {
        this.scs.onPositioningFinished();
    }


    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created +
                ", scs=" + scs + "]";
    }
}
