package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;

import java.util.List;

/**
 * Builds larger compositions of entities, like conveyor routes.
 */
public interface EntityBuilder {
	String getName();

	String getCategory();

	/**
	 * Builds a composition at the given layer and point. The returned list may be empty.
	 */
	List<Entity> build(Core core, int layer, double x, double y);
}
