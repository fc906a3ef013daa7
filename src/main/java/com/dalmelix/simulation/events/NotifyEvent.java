/*
 * Hidden event that, when processed, passes itself to core.onNotify so the core can examine a
 * condition.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;

/**
 * Notify the core to analyze some special condition.
 * 
 */
public class NotifyEvent extends Event {

    private static final long serialVersionUID = 1L;

    public NotifyEvent() {
        hide = true;
    }

    /**
     * Both constructors set hide; this one also assigns the inherited time field directly.
     */
    public NotifyEvent(long time) {
        hide = true;
        this.time = time;
    }

    @Override
    public void onEvent() {
        core.onNotify(this);
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + " [time=" + time 
                + ", order=" + order 
                + ", created=" + created + "]";
    }

}
