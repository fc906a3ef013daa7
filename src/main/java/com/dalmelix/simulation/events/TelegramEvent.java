/*
 * Delivers a telegram to an entity at a set simulation time. onEvent first passes the telegram
 * through trigger to each observer of the entity that is a TelegramObserver, and only then calls
 * the entity's own onTelegram, so those observers see a telegram before the entity handles it.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.TelegramObserver;
import com.dalmelix.simulation.telegrams.Telegram;

/**
 * Sends a telegram to 'entity'.
 * 
 */
public class TelegramEvent extends Event
{

    private static final long serialVersionUID = 1L;

    protected Entity entity;
    protected Telegram telegram;

    public TelegramEvent()
    {
    }

    public TelegramEvent(long time, Entity entity, Telegram telegram)
    {
        this.time = time;
        this.entity = entity;
        this.telegram = telegram;
    }

    public Entity getEntity()
    {
        return entity;
    }

    public void setEntity(Entity entity)
    {
        this.entity = entity;
    }

    public Telegram getTelegram()
    {
        return telegram;
    }

    public void setTelegram(Telegram telegram)
    {
        this.telegram = telegram;
    }

    @Override
    public void onEvent()
    {
        // An empty observer list skips the stream entirely, and the filter drops any observer that
        // is not a TelegramObserver.
        if (!entity.getObservers().isEmpty()) {
            entity.getObservers().stream()
                .filter(o -> o instanceof TelegramObserver)
                .map(o -> (TelegramObserver)o)
                .forEach(o -> o.trigger(telegram));
        }

        entity.onTelegram(telegram);
    }

    @Override
    public String toString()
    {
        return this.getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created +
                ", entity=" + entity + ", telegram=" + telegram + "]";
    }
}
