package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;

/**
 * Interface to implement for an entity that is able of creating items.
 */
public interface ICreator extends IInterruptable {

	/**
	 * Both defaults call static Item methods, so all creators share one number source. peekNumber
	 * reads it without drawing.
	 */
	public default long drawNumber() {

		return Item.drawNumber();

	}

	public default long peekNumber() {

		return Item.getNumber();

	}

}
