package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;

/**
 * Interface to implement for an entity that is able of destacking.
 */
public interface IDestacker {

	/**
	 * Called with the child item that was taken off its parent.
	 */
	public void onDestacked(Item childItem);

}
