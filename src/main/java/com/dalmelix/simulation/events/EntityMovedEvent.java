/*
 * An event that, when fired, passes the stored target coordinates to entity.onMoved, so the entity
 * learns that it has arrived at x, y, z. The coordinates are fixed when the event is built or set;
 * they are not read from the entity at firing time.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;

/**
 * An entity has reached the target position of a move (see Entity.moveEntity).
 */
public class EntityMovedEvent extends Event {

    private static final long serialVersionUID = 1L;

    private Entity entity;

    private double x;

    private double y;

    private double z;

    public EntityMovedEvent() {
    }

    /**
     * For example (t, e, 1.0, 2.0, 0.0) makes e.onMoved(1.0, 2.0, 0.0) run when the event fires at
     * time t.
     */
    public EntityMovedEvent(long time, Entity entity, double x, double y, double z) {
        super(time);
        this.entity = entity;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void onEvent() {
        // entity has to be set before firing; if it is null, this throws NullPointerException.
        entity.onMoved(x, y, z);
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a subclass prints its own name.
        return getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created
                + ", entity=" + entity + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
