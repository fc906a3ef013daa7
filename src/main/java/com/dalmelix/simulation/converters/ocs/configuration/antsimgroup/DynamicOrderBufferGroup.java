/*
 * Dynamic-order-buffer configuration group with no attributes beyond the inherited ones:
 * createFromName returns a new instance set up by setAttributes from the given name, and
 * getComponent returns a fresh order-buffer component populated the same way.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadDynamicOrderBufferComponent;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DynamicOrderBufferGroup extends OcsConfigurationGroup {

    @Override
    public OcsElementType getType() {
        return OcsElementType.DynamicOrderBufferGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(String _name) {
        DynamicOrderBufferGroup newEntity = new DynamicOrderBufferGroup();
        setAttributes(newEntity, _name);

        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        // A new component is built on every call, so repeated calls give separate objects.
        OverheadDynamicOrderBufferComponent overheadComponent = new OverheadDynamicOrderBufferComponent();
        setAttributes(overheadComponent);

        return overheadComponent;
    }
}
