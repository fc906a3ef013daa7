/*
 * Event that calls onCharged on the MotumAGV it holds when processed.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.motum.MotumAGV;

/**
 * Notifies the AGV that it has been charged.
 */
public class MotumAGVChargedEvent extends Event {

    private static final long serialVersionUID = 1L;

    /**
     * Only the implicit no-argument constructor exists, so the AGV has to come from setAgv, and
     * the time has to be set some other way, before processing.
     */
    protected MotumAGV agv;
    
    public MotumAGV getAgv() {
        return agv;
    }

    public void setAgv(MotumAGV agv) {
        this.agv = agv;
    }

    @Override
    public void onEvent() {
        agv.onCharged();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [time=" + time 
                + ", order=" + order 
                + ", created=" + created
                + ", agv=" + agv + "]";
    }

}
