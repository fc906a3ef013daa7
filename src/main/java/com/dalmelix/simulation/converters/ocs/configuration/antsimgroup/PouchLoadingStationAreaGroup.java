/*
 * Binds a pouch loading station area group to an XML root element and relies entirely on
 * OcsConfigurationGroup for its data. createFromName derives a named group from this template via
 * the inherited setAttributes, and getComponent yields an OverheadPouchLoadingStationAreaComponent
 * carrying the same inherited attributes, with nothing added for this type.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadPouchLoadingStationAreaComponent;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PouchLoadingStationAreaGroup extends OcsConfigurationGroup {
    /**
     * Empty no-argument constructor needed by JAXB to instantiate the element before reading its
     * attributes.
     */
    public PouchLoadingStationAreaGroup() {
    }

    @Override
    public OcsElementType getType() {
        return OcsElementType.PouchLoadingStationAreaGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(final String _name) {
        final PouchLoadingStationAreaGroup newEntity = new PouchLoadingStationAreaGroup();
        setAttributes(newEntity, _name);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        final OverheadPouchLoadingStationAreaComponent overheadComponent = new OverheadPouchLoadingStationAreaComponent();
        setAttributes(overheadComponent);
        return overheadComponent;
    }
}
