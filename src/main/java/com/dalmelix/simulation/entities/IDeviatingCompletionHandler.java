package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;

/**
 * Interface to implement for an entity that is using switch definitions with
 * empty target entities to handle movement completions. Entity have to
 * implement this interface, if the target entity for a switch definition can
 * remain empty. If this is not declared, an event for an "empty target entity"
 * error will be thrown.
 */
public interface IDeviatingCompletionHandler {

	/**
	 * Receives the item whose switch definition has an empty target entity, instead of the error
	 * event being raised.
	 */
	public void onDeviatingCompletion(Item item);

}
