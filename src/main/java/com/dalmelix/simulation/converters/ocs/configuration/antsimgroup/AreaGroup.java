/*
 * Configuration group for areas that has no component of its own: getComponent yields null and
 * build only makes each child group build itself into the core. As build returns null, a LaneGroup
 * holding this group handles it like a leaf and links the entity whose id equals its name.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.IntermediateAntSimEntity;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AreaGroup extends OcsConfigurationGroup {
    @Override
    public OcsElementType getType() {
        return OcsElementType.AreaGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(String _name) {
        AreaGroup newEntity = new AreaGroup();
        setAttributes(newEntity, _name);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        return null;
    }

    @Override
    public EntityGroup build(Core core, List<IntermediateAntSimEntity> entities) {
        // The groups the children return are dropped, and nothing is registered for the area
        // itself.
        groups.stream().forEach(group -> group.build(core, entities));
        return null;
    }
}
