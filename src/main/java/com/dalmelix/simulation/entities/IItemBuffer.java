package com.dalmelix.simulation.entities;

/**
 * Interface to mark entities that hold a collection {@code getBuffer()} of
 * {@link Item}s, which should not be considered for the removal in
 * {@link TuDestroyErrorHandler}. The removal of an entity in
 * {@link BasicAutomationSimulation} will put the entity in such a state that
 * the collection is cleared, so this interface should be used as a mark always
 * except when the entity is still able to represent without the collection.
 */
public interface IItemBuffer {

}
