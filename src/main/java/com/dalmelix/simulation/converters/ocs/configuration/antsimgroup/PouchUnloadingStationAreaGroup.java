/*
 * Binds a pouch unloading station area group to an XML root element without fields of its own. As
 * with the other groups here, a configured instance is a template: createFromName creates a named
 * copy using the inherited setAttributes, and getComponent builds an
 * OverheadPouchUnloadingStationAreaComponent whose values come only from those inherited
 * attributes.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadPouchUnloadingStationAreaComponent;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PouchUnloadingStationAreaGroup extends OcsConfigurationGroup {
    /**
     * JAXB requires this no-argument constructor to create instances while unmarshalling.
     */
    public PouchUnloadingStationAreaGroup() {
    }

    @Override
    public OcsElementType getType() {
        return OcsElementType.PouchUnloadingStationAreaGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(final String _name) {
        final PouchUnloadingStationAreaGroup newEntity = new PouchUnloadingStationAreaGroup();
        setAttributes(newEntity, _name);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        final OverheadPouchUnloadingStationAreaComponent overheadComponent = new OverheadPouchUnloadingStationAreaComponent();
        setAttributes(overheadComponent);
        return overheadComponent;
    }
}
