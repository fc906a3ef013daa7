/*
 * Dynamic-buffer configuration group whose extra attribute is the called location. createFromName
 * builds a copy for a new name with the location derived from that name, and getComponent passes
 * the location on to a new dynamic-buffer component.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadDynamicBufferComponent;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DynamicBufferGroup extends OcsConfigurationGroup {
    @XmlAttribute
    public String calledLocation = "";

    @Override
    public OcsElementType getType() {
        return OcsElementType.DynamicBufferGroup;
    }

    @Override
    public OcsConfigurationElement createFromName(String _name) {
        DynamicBufferGroup newEntity = new DynamicBufferGroup();
        setAttributes(newEntity, _name);
        // calledLocation acts as a regex replacement for the first namePattern match in _name, so
        // $1-style group references work; if nothing matches, the location equals the name.
        newEntity.calledLocation = namePattern.matcher(_name).replaceFirst(calledLocation);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        OverheadDynamicBufferComponent overheadComponent = new OverheadDynamicBufferComponent();
        setAttributes(overheadComponent);
        overheadComponent.setCalledLocation(calledLocation);
        return overheadComponent;
    }
}
