/*
 * Binds a middle stop lane group to an XML root element without adding fields. A configured
 * instance works as a template: createFromName returns a new group whose inherited attributes are
 * set for the given name, and getComponent converts a group into an
 * OverheadMiddleStopLaneComponent populated solely through the inherited setAttributes.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadMiddleStopLaneComponent;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MiddleStopLaneGroup extends OcsConfigurationGroup {
    /**
     * No-argument constructor so that JAXB can create the group during unmarshalling.
     */
    public MiddleStopLaneGroup() {
    }

    @Override
    public OcsElementType getType() {
        return OcsElementType.MiddleStopLaneGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(final String _name) {
        final MiddleStopLaneGroup newEntity = new MiddleStopLaneGroup();
        setAttributes(newEntity, _name);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        final OverheadMiddleStopLaneComponent overheadComponent = new OverheadMiddleStopLaneComponent();
        setAttributes(overheadComponent);
        return overheadComponent;
    }
}
