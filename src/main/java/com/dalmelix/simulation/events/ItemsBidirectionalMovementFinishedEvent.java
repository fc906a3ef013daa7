/*
 * Scheduled event that, when dispatched, tells an item replacer its items have finished moving
 * sideways and passes on the signed offset stored at construction. The empty constructor and
 * setters let the event be filled in afterwards, so replacer must be set before dispatch.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.IItemReplacer;

/**
 * The items of a replacer have finished a movement to the left or right (offset).
 */
public class ItemsBidirectionalMovementFinishedEvent extends Event {

    private static final long serialVersionUID = 1L;

    private IItemReplacer replacer;

    private int offset;

    public ItemsBidirectionalMovementFinishedEvent() {
    }

    public ItemsBidirectionalMovementFinishedEvent(long time, IItemReplacer replacer, int offset) {
        super(time);
        this.replacer = replacer;
        this.offset = offset;
    }

    public IItemReplacer getReplacer() {
        return replacer;
    }

    public void setReplacer(IItemReplacer replacer) {
        this.replacer = replacer;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void onEvent() {
        // The method name is used exactly as the replacer declares it; a null replacer throws
        // NullPointerException here.
        replacer.onBidirectionalMovementFinsihed(offset);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created
                + ", replacer=" + replacer + ", offset=" + offset + "]";
    }
}
