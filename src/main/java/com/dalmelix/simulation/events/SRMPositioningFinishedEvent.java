/*
 * Pairs an AbstractSRM that has finished positioning with a TT1411 telegram, and onEvent passes
 * that telegram to the SRM's onPositioningFinished. Both values come from the constructor or the
 * setters, and toString lists both next to the base event fields.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.AbstractSRM;
import com.dalmelix.simulation.telegrams.ngkp.TT1411;

/**
 * This event is triggered to call onPositioningFinished() of 'srm'.
 * 
 *
 */
@Deprecated
public class SRMPositioningFinishedEvent extends Event
{
    private static final long serialVersionUID = 1L;

    protected AbstractSRM srm;
    /**
     * Telegram handed unchanged to the SRM; onEvent does not check it, so a null telegram is
     * passed on as null.
     */
    protected TT1411 tt1411;

    public SRMPositioningFinishedEvent()
    {
    }
    
    public SRMPositioningFinishedEvent(long time, AbstractSRM srm, TT1411 tt1411)
    {
        super(time);
        this.srm = srm;
        this.tt1411 = tt1411;
    }

    public AbstractSRM getSrm()
    {
        return srm;
    }

    public void setSrm(AbstractSRM srm)
    {
        this.srm = srm;
    }

    public TT1411 getTt1411()
    {
        return tt1411;
    }

    public void setTt1411(TT1411 tt1411)
    {
        this.tt1411 = tt1411;
    }

    @Override
    public void onEvent()
    {
        this.srm.onPositioningFinished(tt1411);
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created +
                ", srm=" + srm + ", tt1411=" + tt1411 + "]";
    }

}
