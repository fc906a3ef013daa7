/*
 * Configuration group for dynamic-buffer loops without extra attributes: createFromName yields a
 * copy configured by setAttributes for the new name, and getComponent yields a new loop component
 * configured the same way on each call.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadDynamicBufferLoopComponent;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DynamicBufferLoopGroup extends OcsConfigurationGroup {

    @Override
    public OcsElementType getType() {
        return OcsElementType.DynamicBufferLoopGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(String _name) {
        DynamicBufferLoopGroup newEntity = new DynamicBufferLoopGroup();
        setAttributes(newEntity, _name);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        // Only what setAttributes copies reaches the component, since this group declares no
        // further fields.
        OverheadDynamicBufferLoopComponent overheadComponent = new OverheadDynamicBufferLoopComponent();
        setAttributes(overheadComponent);

        return overheadComponent;
    }
}
