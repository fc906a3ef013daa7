/*
 * Configuration entity, handled by JAXB as a root element, that pairs the class with one element
 * type and builds named instances.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimentity;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationEntity;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ConnectorRce extends OcsConfigurationEntity {
    /**
     * The constant does not depend on instance state, so every instance reports the same type.
     */
    @Override
    public OcsElementType getType() {
        return OcsElementType.ConnectorRce;
    }

    @Override
    public OcsConfigurationElement createFromName(String _name) {
        ConnectorRce newEntity = new ConnectorRce();
        this.setAttributes(newEntity, _name);
        return newEntity;
    }
}
