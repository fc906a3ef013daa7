/*
 * Timed event that calls onProcessed on the processor it holds, so the processor learns at the
 * scheduled time that its current processing has ended.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.IProcessor;

/**
 * This event is triggered after a processor has finished processing its item.
 */
public class ProcessedEvent extends Event {

    private static final long serialVersionUID = 1L;

    protected IProcessor processor;

    public ProcessedEvent() {
    }

    public ProcessedEvent(long time, IProcessor processor) {
        super(time);
        this.processor = processor;
    }

    public IProcessor getProcessor() {
        return processor;
    }

    public void setProcessor(IProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onEvent() {
        // No item or result travels with the event, so the processor must track its own work; a
        // null processor throws here.
        processor.onProcessed();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created + ", processor=" + processor + "]";
    }
}
