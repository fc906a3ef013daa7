package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;

public class StartedEvent  extends Event
{

    private static final long serialVersionUID = 1L;

    /**
     * Create an empty event.
     */
    public StartedEvent()
    {
    }
    
    /**
     * Create an event that calls the onStarted() of the core at simulation time time.
     */
    public StartedEvent(long time)
    {
        // time is assigned directly rather than through super(time). core is not set by this class
        // and must already be present when the event runs.
        this.time = time;
    }

    @Override
    public void onEvent()
    {
        this.core.onStarted();
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created + "]";
    }
}
