package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.VirtualProcessor;

/**
 * This event is triggered to call onProcessed() of a processor.
 *
 */
public class VirtualProcessedEvent extends Event {
    private static final long serialVersionUID = 1L;

    protected VirtualProcessor processor;

    /**
     * Create an empty event.
     */
    public VirtualProcessedEvent() {
    }

    /**
     * Create a new event for a defined processor at a defined time.
     */
    public VirtualProcessedEvent(long time, VirtualProcessor processor) {
        // Each event causes exactly one onProcessed call, at time.
        super(time);
        this.processor = processor;
    }

    public VirtualProcessor getProcessor() {
        return processor;
    }

    public void setProcessor(VirtualProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onEvent() {
        // A null processor throws NullPointerException here.
        processor.onProcessed();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created + ", processor=" + processor + "]";
    }
}
