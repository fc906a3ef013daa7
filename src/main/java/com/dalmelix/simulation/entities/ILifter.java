package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;

/**
 * Interface to implement for an entity that is able to lift items up or down.
 */
public interface ILifter {

	/**
	 * There is one callback per direction, and each receives the item that was moved.
	 */
	public void onLiftedUp(Item item);

	public void onDroppedDown(Item item);

}
