/*
 * Schedules a timeout callback on an entity and chooses the callback from the optional fields that
 * are set. With no topic it calls onTimeout; with a topic it calls the onTopicTimeout overload
 * that matches whether an item, another entity, or both are present. Every constructor except the
 * empty one chains to the time-and-entity constructor, so time and entity are set before topic,
 * item or otherEntity.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.core.Item;

/**
 * This event calls onTimeout() or onTopicTimeout() of an entity.
 * 
 *
 */
public class TimeOutEvent extends Event
{
    private static final long serialVersionUID = 1L;
    
    private Entity entity;
    
    private Entity otherEntity;

    private String topic;
    
    private Item item;

    public TimeOutEvent()
    {
    }

    public TimeOutEvent(long time, Entity entity)
    {
        this();
        this.time = time;
        this.entity = entity;
    }

    public TimeOutEvent(long time, Entity entity, String topic)
    {
        this(time, entity);
        this.topic = topic;
    }
    
    public TimeOutEvent(long time, Entity entity, String topic, Item item)
    {
        this(time, entity);
        this.topic = topic;
        this.item = item;
    }
    
    public TimeOutEvent(long time, Entity entity, String topic, Entity otherEntity)
    {
        this(time, entity);
        this.topic = topic;
        this.otherEntity = otherEntity;
    }

    public Entity getEntity()
    {
        return entity;
    }

    public void setEntity(Entity entity)
    {
        this.entity = entity;
    }

    public String getTopic()
    {
        return topic;
    }

    public void setTopic(String topic)
    {
        this.topic = topic;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Entity getOtherEntity() {
        return otherEntity;
    }

    public void setOtherEntity(Entity otherEntity) {
        this.otherEntity = otherEntity;
    }

    @Override
    public void onEvent()
    {
        // A null topic takes precedence: item and otherEntity are ignored and plain onTimeout
        // runs, for example for an event built with (time, entity).
        if (topic == null) {
            entity.onTimeout();
        } else if (item == null && otherEntity == null) {
            entity.onTopicTimeout(topic);
        } else if (otherEntity == null) {
            entity.onTopicTimeout(topic, item);
        } else if (item == null) {
            entity.onTopicTimeout(topic, otherEntity);
        } else {
            // Reached only when topic, item and otherEntity are all non-null; no constructor sets
            // both an item and another entity, so this case needs the setters.
            entity.onTopicTimeout(topic, item, otherEntity);
        }
    }

    @Override
    public String toString()
    {
        // Topic and item are left out of the text when they are null, and the item appears only by
        // its id.
        return this.getClass().getSimpleName() + " [time=" + time
                + (topic == null ? "" : (", topic=" + topic))
                + (item == null ? "" : (", item=" + item.getId()))
                + ", order=" + order + ", created="
                + created + ", entity=" + entity + "]";
    }
}
