package com.dalmelix.simulation.entities;

/**
 * Interface for an entity to use a listener for connection-related events.
 *
 */
public interface IConnectionListener {

	/**
	 * Both callbacks do nothing by default, so implementers override only what they need.
	 */
	public default void onConnect(final Object connection) {

	}

	public default void onDisconnect(final Object connection) {

	}

}
