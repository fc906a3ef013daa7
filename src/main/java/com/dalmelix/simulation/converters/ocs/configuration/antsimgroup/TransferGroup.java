/*
 * Binds a transfer group to an XML root element and adds nothing to OcsConfigurationGroup.
 * createFromName makes a named group from this template via the inherited setAttributes, and
 * getComponent builds an OverheadTransferComponent holding the same inherited attributes.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadTransferComponent;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TransferGroup extends OcsConfigurationGroup {
    /**
     * JAXB needs this no-argument constructor to instantiate the group while unmarshalling.
     */
    public TransferGroup() {
    }

    @Override
    public OcsElementType getType() {
        return OcsElementType.TransferGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(final String _name) {
        final TransferGroup newEntity = new TransferGroup();
        setAttributes(newEntity, _name);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        final OverheadTransferComponent overheadComponent = new OverheadTransferComponent();
        setAttributes(overheadComponent);
        return overheadComponent;
    }
}
