package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.VirtualDestroyer;

/**
 * This event is triggered to call onDestroyItem() of a destroyer.
 */
public class VirtualDestroyEvent extends Event {
    private static final long serialVersionUID = 1L;

    protected VirtualDestroyer destroyer;

    /**
     * Create an empty event.
     */
    public VirtualDestroyEvent() {
    }

    /**
     * Create a new event to let a defined destroyer destroy an item at a defined time.
     * @param time of destroying
     * @param destroyer executing the destruction
     */
    public VirtualDestroyEvent(long time, VirtualDestroyer destroyer) {
        // Each event causes exactly one onDestroyItem call, at time.
        super(time);
        this.destroyer = destroyer;
    }

    public VirtualDestroyer getDestroyer() {
        return destroyer;
    }

    public void setDestroyer(VirtualDestroyer destroyer) {
        this.destroyer = destroyer;
    }

    @Override
    public void onEvent() {
        // A null destroyer throws NullPointerException here.
        destroyer.onDestroyItem();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created + ", destroyer=" + destroyer + "]";
    }
}
