/*
 * JAXB-bound configuration entity that reports a fixed element type, builds named instances of
 * itself and supplies no overhead component.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimentity;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationEntity;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CarrierIngoingModule extends OcsConfigurationEntity {
    @Override
    public OcsElementType getType() {
        return OcsElementType.CarrierIngoingModule;
    }

    /**
     * Any instance can serve as the factory: a fresh object receives the name through
     * setAttributes, and the receiver is not modified.
     */
    @Override
    public OcsConfigurationElement createFromName(String _name) {
        CarrierIngoingModule newEntity = new CarrierIngoingModule();
        this.setAttributes(newEntity, _name);
        return newEntity;
    }

    /**
     * The result is null on every call; no instance state is consulted.
     */
    @Override
    protected AbstractOverheadComponent getComponent() {
        // No overhead component is mapped for this type.
        return null;
    }
}
