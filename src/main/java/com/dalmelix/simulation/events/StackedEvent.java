/*
 * Tells an IStacker that an item has been stacked. The stacker and the item are captured when the
 * event is built, and onEvent calls onStacked on the stacker with that item.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.IStacker;

/**
 * This event is triggered to call onStacked() of 'stacker' with 'item'.
 * 
 *
 */
public class StackedEvent extends Event
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Receiver of the notification; onEvent dereferences it directly, so it must be set before the
     * event fires.
     */
    protected IStacker stacker;
    /**
     * Passed to onStacked as is, with no null check.
     */
    protected Item item;

    public StackedEvent()
    {
    }

    public StackedEvent(long time, IStacker stacker, Item item)
    {
        super(time);
        this.stacker = stacker;
        this.item = item;
    }

    public IStacker getStacker()
    {
        return stacker;
    }

    public void setStacker(IStacker stacker)
    {
        this.stacker = stacker;
    }

    public Item getItem()
    {
        return item;
    }

    public void setItem(Item item)
    {
        this.item = item;
    }

    @Override
    public void onEvent()
    {
        this.stacker.onStacked(item);
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created +
                ", stacker=" + stacker + ", item=" + item + "]";
    }

}
