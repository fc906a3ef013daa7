package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

/**
 * Interface to implement for an entity that is able of positioning items for
 * the given output entity.
 */
public interface IPositioner {

	/**
	 * The input callback gets the source entity, the output callback gets the next entity, and
	 * both get the item.
	 */
	public void onInputPositioningFinished(Entity inputEntity, Item item);

	public void onOutputPositioningFinished(Entity nextEntity, Item item);

}
