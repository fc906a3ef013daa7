package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.VirtualCreator;

/**
 * This event is triggered to call onCreateItem() of a creator.
 */
public class VirtualCreateEvent extends Event {
    private static final long serialVersionUID = 1L;

    protected VirtualCreator creator;

    /**
     * Create an empty event.
     */
    public VirtualCreateEvent() {
    }

    /**
     * Create a new event to let a defined creator create an item at a defined time.
     * @param time of creation
     * @param creator executing the creation
     */
    public VirtualCreateEvent(long time, VirtualCreator creator) {
        // Each event causes exactly one onCreateItem call, at time.
        super(time);
        this.creator = creator;
    }

    public VirtualCreator getCreator() {
        return creator;
    }

    public void setCreator(VirtualCreator creator) {
        this.creator = creator;
    }

    @Override
    public void onEvent() {
        // A null creator throws NullPointerException here.
        creator.onCreateItem();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created + ", creator=" + creator + "]";
    }
}
