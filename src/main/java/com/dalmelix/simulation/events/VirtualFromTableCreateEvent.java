package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.VirtualFromTableCreateLine;
import com.dalmelix.simulation.entities.VirtualFromTableCreator;

/**
 * Schedules the creation of one item described by a single table row.
 */
public class VirtualFromTableCreateEvent extends Event {
    private static final long serialVersionUID = 1L;

    protected VirtualFromTableCreator creator;
    protected VirtualFromTableCreateLine line;

    /**
     * Create an empty event.
     */
    public VirtualFromTableCreateEvent() {
    }

    /**
     * Create a new event to let a defined fromTableCreator create an item under the conditions given by line at a defined time.
     * @param time of creation
     * @param creator executing the creation
     * @param line table row which provides the information which item to create
     */
    public VirtualFromTableCreateEvent(long time, VirtualFromTableCreator creator, VirtualFromTableCreateLine line) {
        // time is assigned directly rather than through super(time).
        this.time = time;
        this.creator = creator;
        this.line = line;
    }

    @Override
    public void onEvent() {
        // The line held at dispatch is used, so a setLine call made after scheduling changes which
        // row is created. A null creator throws NullPointerException.
        this.creator.onFromTableCreate(this.line);
    }
    
    public VirtualFromTableCreator getCreator() {
        return creator;
    }

    public void setCreator(VirtualFromTableCreator creator) {
        this.creator = creator;
    }
    
    public VirtualFromTableCreateLine getLine() {
        return line;
    }

    public void setLine(VirtualFromTableCreateLine line) {
        this.line = line;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created + ", creator=" + creator + ", line=" + line + "]";
    }
}
