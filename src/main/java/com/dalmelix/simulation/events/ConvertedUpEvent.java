/*
 * A scheduled event that, when the simulation fires it, calls onConvertedUp on the stored
 * converter. The time goes to the Event base, and toString prints time, order and created from the
 * base together with the converter.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.IConverter;

/**
 * This event is triggered after a converter has converted up.
 */
public class ConvertedUpEvent extends Event {

    private static final long serialVersionUID = 1L;

    protected IConverter converter;

    public ConvertedUpEvent() {
    }

    public ConvertedUpEvent(long time, IConverter converter) {
        super(time);
        this.converter = converter;
    }

    public IConverter getConverter() {
        return converter;
    }

    public void setConverter(IConverter converter) {
        this.converter = converter;
    }

    @Override
    public void onEvent() {
        // The converter has to be set first; an instance built without arguments and never given
        // setConverter throws NullPointerException here.
        converter.onConvertedUp();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created + ", converter=" + converter + "]";
    }
}
