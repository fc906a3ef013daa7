/*
 * Conveyor configuration group with no fields of its own: createFromName makes a fresh copy set up
 * from the given name, and getComponent returns a new conveyor component filled by setAttributes
 * on each call.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadConveyorComponent;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ConveyorGroup extends OcsConfigurationGroup {
    @Override
    public OcsElementType getType() {
        return OcsElementType.ConveyorGroup;
    }

    @Override
    public OcsConfigurationElement createFromName(String _name) {
        ConveyorGroup newEntity = new ConveyorGroup();
        setAttributes(newEntity, _name);

        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        // Each call returns a new instance, so changes made to one component do not reach another.
        OverheadConveyorComponent overheadComponent = new OverheadConveyorComponent();
        setAttributes(overheadComponent);

        return overheadComponent;
    }
}
