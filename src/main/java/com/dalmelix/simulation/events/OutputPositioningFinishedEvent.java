/*
 * Timed event that tells a positioner it has reached its output position, forwarding the entity
 * and item captured at construction to onOutputPositioningFinished when dispatched. The fields are
 * protected so subclasses can reuse the same three values; the empty constructor and setters let
 * the event be filled in later, but positioner must be non-null by dispatch time.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.IPositioner;

/**
 * A positioner (lift, shuttle, vehicle...) has reached its output position.
 */
public class OutputPositioningFinishedEvent extends Event {

    private static final long serialVersionUID = 1L;

    protected IPositioner positioner;

    protected Entity entity;

    protected Item item;

    public OutputPositioningFinishedEvent() {
    }

    public OutputPositioningFinishedEvent(long time, IPositioner positioner, Entity entity, Item item) {
        super(time);
        this.positioner = positioner;
        this.entity = entity;
        this.item = item;
    }

    @Override
    public void onEvent() {
        // Entity and item are forwarded without checks and may be null; only the positioner is
        // dereferenced here.
        positioner.onOutputPositioningFinished(entity, item);
    }

    public IPositioner getPositioner() {
        return positioner;
    }

    public void setPositioner(IPositioner positioner) {
        this.positioner = positioner;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created
                + ", positioner=" + positioner + ", entity=" + entity + ", item=" + item + "]";
    }
}
