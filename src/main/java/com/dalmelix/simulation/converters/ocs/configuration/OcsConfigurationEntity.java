/*
 * Marks elements that stand for a single entity: build never creates an EntityGroup, it applies
 * this element's extra attributes, builds each child and returns null.
 */
package com.dalmelix.simulation.converters.ocs.configuration;

import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.EntityGroup;

import java.util.List;

public abstract class OcsConfigurationEntity extends OcsConfigurationElement {
    @Override
    public EntityGroup build(Core core, List<IntermediateAntSimEntity> entities) {
        applyAdditionalAttributes(entities);
        for (OcsConfigurationElement group: groups) {
            group.build(core, entities);
        }

        return null;
    }
}
