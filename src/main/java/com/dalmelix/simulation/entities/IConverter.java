package com.dalmelix.simulation.entities;

/**
 * Interface to implement for an entity that is able of converting.
 */
public interface IConverter {

	/**
	 * Both callbacks are abstract, so every converter must handle both directions.
	 */
	public void onConvertedUp();

	public void onConvertedDown();

}
