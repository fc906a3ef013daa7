/*
 * Callbacks for when items were replaced or a bidirectional movement ended.
 */
package com.dalmelix.simulation.entities;

public interface IItemReplacer {

	public void onItemsReplaced();

	public void onBidirectionalMovementFinsihed(int leftRight);

}
