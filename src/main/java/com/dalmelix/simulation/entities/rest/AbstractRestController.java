package com.dalmelix.simulation.entities.rest;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.lang.Nullable;

/**
 * Shared base for the REST controllers. It holds the injected core and a per-controller cache of
 * looked-up entities.
 */
public abstract class AbstractRestController
{
    /**
     * the reference to the simulation system
     */
    protected Core core = null;

    /**
     * the cached entity map
     */
    private Map<String, Entity> entityCache;

    /**
     * get an entity by it's id
     *
     * @param id the id
     * @return the entity or null
     */
    protected synchronized Entity getEntity(String id)
    {
        // The cache is created on the first lookup, so getEntityCache returns null until getEntity
        // has been called once.
        if (entityCache == null)
        {
            entityCache = new ConcurrentHashMap<>();
        }
        Entity entity = entityCache.get(id);
        // Misses are not cached, so an id that appears later is still found. This class never
        // removes an entry once it is cached.
        if (entity == null)
        {
            entity = core.getEntity(id);
            // only cache entities that exist
            if (entity != null)
            {
                entityCache.put(id, entity);
            }
        }
        return entity;
    }

    /**
     * get the entity cache
     *
     * @return the entity cache
     */
    @Nullable
    protected Map<String, Entity> getEntityCache()
    {
        return entityCache;
    }

    /**
     * inject the core instance
     * @param core the core instance
     */
    public void setCore(Core core)
    {
        this.core = core;
    }

}
