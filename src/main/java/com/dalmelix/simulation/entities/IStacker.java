package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;

/**
 * Interface to implement for an entity that is able of stacking child items
 * onto their parent items.
 */
public interface IStacker {

	/**
	 * Called with the child item that was stacked onto its parent.
	 */
	public void onStacked(Item childItem);

}
