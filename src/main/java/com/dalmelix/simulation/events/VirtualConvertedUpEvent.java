package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.VirtualConverter;

/**
 * This event is triggered after a converter has converted up.
 *
 */
public class VirtualConvertedUpEvent extends Event {
    private static final long serialVersionUID = 1L;

    protected VirtualConverter converter;

    /**
     * Create an empty event.
     */
    public VirtualConvertedUpEvent() {
    }

    /**
     * Create a new event with defined time for a defined converter.
     */
    public VirtualConvertedUpEvent(long time, VirtualConverter converter) {
        // time is the simulation time at which onConvertedUp fires.
        super(time);
        this.converter = converter;
    }

    public VirtualConverter getConverter() {
        return converter;
    }

    public void setConverter(VirtualConverter converter) {
        this.converter = converter;
    }

    @Override
    public void onEvent() {
        // A null converter throws NullPointerException here.
        converter.onConvertedUp();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created + ", converter=" + converter + "]";
    }
}
