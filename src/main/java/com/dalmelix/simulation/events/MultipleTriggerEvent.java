/*
 * Sends one trigger to a list of target entities and runs the same callback sequence on each
 * target, in list order, when processed. The source and the optional observer values come from the
 * inherited from, input and output fields.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Trigger event to multiple entities.
 */
@SuppressWarnings("deprecation")
public class MultipleTriggerEvent extends AbstractTriggerEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, with room for four targets. addToEntity appends, so a target added twice is
	 * notified twice, and an empty list makes onEvent do nothing.
	 */
	private List<Entity> tos = new ArrayList<Entity>(4);
	    
    public void addToEntity(Entity to) {
        tos.add(to);
    }

    @Override
    public void onEvent() {
        // For each target the order is input observer, trigger, output observer, then the
        // utilization update; an observer call is skipped when its value is null.
        for (Entity t : tos) {
        	if (input != null) {
                t.onInputObserverTrigger(from, input);
            }
            t.onTrigger(from);
            if (output != null) {
                t.onOutputObserverTrigger(from, output);
            }
            t.updateUtilization();
        }
    }

    public List<Entity> getTos() {
        return tos;
    }
    
    /**
     * Replaces the whole list, dropping any targets added earlier.
     */
    public void setTos(List<Entity> tos) {
        this.tos = tos;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [time=" + time 
                + ", order=" + order 
                + ", created=" + created
                + ", tos=" + tos 
                + ", from=" + from 
                + ", input=" + input 
                + ", output=" + output + "]";
    }
}
