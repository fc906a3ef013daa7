/*
 * Event that, when processed, forwards to onItemsReplaced on the IItemReplacer it holds.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.IItemReplacer;

public class ItemsReplacedEvent extends Event {
    
    private static final long serialVersionUID = 1L;
    
    private IItemReplacer replacer;

    /**
     * Constructor (de-)serialization
     */
    public ItemsReplacedEvent() { }
    
    /**
     * Calls the no-argument parent constructor and then assigns the inherited time field directly.
     */
    public ItemsReplacedEvent(long time, IItemReplacer replacer) {
        super();
        this.time = time;
        this.replacer = replacer;
    }

    public IItemReplacer getReplacer() {
        return replacer;
    }
    
    public void setReplacer(IItemReplacer replacer) {
        this.replacer = replacer;
    }
    
    @Override
    public void onEvent() {
        // The replacer must be set before processing, either here or through setReplacer after the
        // no-argument constructor.
        replacer.onItemsReplaced();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [time=" + time 
                + ", order=" + order 
                + ", created=" + created 
                + ", replacer=" + replacer + "]";
    }

}
