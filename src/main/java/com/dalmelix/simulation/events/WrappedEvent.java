/*
 * Reports a finished wrap of a pallet to an IPalletWrapper. The wrapper and the pallet are
 * captured by the constructor or the setters, and onEvent passes the pallet to onWrapped.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.IPalletWrapper;
import com.dalmelix.simulation.items.Pallet;

/**
 * This event is triggered to call onWrapped() of 'wrapper'.
 * 
 *
 */
public class WrappedEvent extends Event
{
    private static final long serialVersionUID = 1L;

    protected IPalletWrapper wrapper;

    protected Pallet pallet;

    public WrappedEvent()
    {
    }

    public WrappedEvent(long time, IPalletWrapper wrapper, Pallet pallet)
    {
        super(time);
        this.wrapper = wrapper;
        this.pallet = pallet;
    }

    public IPalletWrapper getWrapper()
    {
        return wrapper;
    }

    public void setWrapper(IPalletWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    public Pallet getPallet()
    {
        return pallet;
    }

    public void setPallet(Pallet pallet)
    {
        this.pallet = pallet;
    }

    @Override
    public void onEvent()
    {
        // A null wrapper is tolerated here and the event then does nothing. The pallet is passed
        // on even when it is null.
        if (wrapper != null) {
            wrapper.onWrapped(pallet);
        }
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created +
                ", wrapper=" + wrapper + ", pallet=" + pallet +  "]";
    }
}
