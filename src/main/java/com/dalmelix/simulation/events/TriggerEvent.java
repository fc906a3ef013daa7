/*
 * Delivers a trigger from one entity to another. In onEvent the target entity receives the input
 * item if there is one, then the trigger itself, then the output item if there is one, and finally
 * updates its utilization.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

public class TriggerEvent extends AbstractTriggerEvent
{
    private static final long serialVersionUID = 1L;

    private Entity to;
    
    public TriggerEvent()
    {
    }
    
    public TriggerEvent(long time, Entity to, Entity from, Item input, Item output)
    {
        super(time, from, input, output);
        this.to = to;
    }

    @Override
    public void onEvent()
    {
        if (input != null) {
            to.onInputObserverTrigger(from, input);
        }
        to.onTrigger(from);
        if (output != null) {
            to.onOutputObserverTrigger(from, output);
        }
        // Runs last, so the utilization reflects the state that all three callbacks above leave
        // behind.
        to.updateUtilization(); // update utilization after trigger
    }
    
    public Entity getTo() {
        return to;
    }

    public void setTo(Entity to) {
        this.to = to;
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created +
                ", to=" + to + ", from=" + from + ", input=" + input + ", output=" + output + "]";
    }

}
