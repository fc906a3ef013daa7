/*
 * Carries one finished item transfer between two entities and, when processed, first checks that
 * the move still applies before notifying either side. It reads the item's current entity: a null
 * entity means the item was deleted, and for an IMovingItemRebookable output the item must still
 * be held by that output. If a check fails, a warning is logged on the output and neither callback
 * runs. Otherwise the output gets onOutput first and the input gets onInput second, each receiving
 * the opposite end of the move.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.IMovingItemRebookable;

/**
 * An item was successfully moved from the output to the input.
 * 
 */
public class ItemMovedEvent extends Event {

    private static final long serialVersionUID = 1L;

    private Entity output;
    
    private Entity input;

    private Item item;

    /**
     * Leaves every field null, so the setters must run before onEvent, which reads item without a
     * null check.
     */
    public ItemMovedEvent() {
    }

    public ItemMovedEvent(long time, Entity output, Entity input, Item item) {
        super(time);
        this.output = output;
        this.input = input;
        this.item = item;
    }

    @Override
    public void onEvent() {
        // The deletion check comes before the rebooking check, so the later warning's
        // item.getEntity().getId() is only reached with a non-null entity.
        if (item.getEntity() == null) {
            // item has already been deleted, so the move is suppressed
            if (output != null) {
                output.logWarn("suppress " + this + " since item " + item.getId()
                        + " is not on " + output.getId() + " any more but already deleted");
            }
            return;
        }
        else if (output instanceof IMovingItemRebookable) {
            // the item may have been rebooked meanwhile, so check that it is still on the output
            if (!output.hasItem(item)) {
                output.logWarn("suppress " + this + " since item " + item.getId()
                        + " is not on " + output.getId() 
                        + " any more but rather on " + item.getEntity().getId());
                return;
            }
        }
        // Either end may be null and only its own callback is skipped, so a move with just an
        // input still reaches onInput.
        if (output != null) {
            output.onOutput(input, item);
        }
        if (input != null) {
            input.onInput(output, item);
        }
    }

    public Entity getOutput() {
        return output;
    }

    public void setOutput(Entity output) {
        this.output = output;
    }

    public Entity getInput() {
        return input;
    }

    public void setInput(Entity input) {
        this.input = input;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [time=" + time 
                + ", order=" + order 
                + ", created=" + created 
                + ", output=" + output 
                + ", input=" + input
                + ", item=" + item + "]";
    }

}
