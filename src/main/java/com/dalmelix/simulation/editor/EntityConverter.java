/*
 * Declares a single conversion that turns one entity into another for a given core.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;

public interface EntityConverter {
	Entity convert(Core core, Entity entity);
}
