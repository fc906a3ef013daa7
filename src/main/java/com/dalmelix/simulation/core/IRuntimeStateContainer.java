package com.dalmelix.simulation.core;

import java.io.Serializable;

/**
 * Adds functions to a container to save and restore runtime states
 */
public interface IRuntimeStateContainer<T extends IRuntimeStateContainer> extends Serializable {

	/**
	 * All three hooks default to no-ops, so implementers override only the ones they need.
	 */
	default void onPrepareToSaveState(RuntimeStateMap<T> state) {};
	default void onSaveState(RuntimeStateMap<T> state) {};
	default void onRestoreState(RuntimeStateMap<T> state) {};
}
