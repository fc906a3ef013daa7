/*
 * Hands a Runnable and its argument array to an entity's onThreadExecuted when the event fires.
 * Only the default constructor exists, so entity, runnable and object must all be filled through
 * the setters before the event is scheduled, and isRuntimeSerializable returns false for this
 * event.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;

import java.util.Arrays;

/**
 * This event calls the onThreadExecuted() method of an entity.
 *
 */
public class ThreadExecutedEvent extends Event {

    private static final long serialVersionUID = 1L;

    protected Entity entity;

    protected Runnable runnable;
    
    protected Object[] object;

    @Override
    public void onEvent() {
        // The entity is used without a null check, so it must be set before the event fires.
        entity.onThreadExecuted(runnable, object);
    }

    @Override
    public boolean isRuntimeSerializable() {
        return false;
    }
    
    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }
    
    public Object[] getObject() {
		return object;
	}

	public void setObject(Object[] object) {
		this.object = object;
	}

	@Override
    public String toString() {
        // Arrays.toString prints the contents of the argument array and yields "null" when the
        // array is null.
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created + ", entity=" + entity + ", runnable=" + runnable + ", objects= " + Arrays.toString(object) + "]";
    }
}
