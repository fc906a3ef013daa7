/*
 * Binds a lane-with-scanner group to an XML root element and fits it into the
 * OcsConfigurationGroup scheme. An instance read from configuration acts as a template:
 * createFromName builds a named copy through the inherited setAttributes, and getComponent turns a
 * group into an OverheadLaneWithScannerComponent that carries only the inherited attributes, since
 * this class adds no fields.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadLaneWithScannerComponent;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LaneWithScannerGroup extends OcsConfigurationGroup {
    /**
     * JAXB needs a no-argument constructor to create the instance before it fills in the inherited
     * attributes while unmarshalling.
     */
    public LaneWithScannerGroup() {
    }

    @Override
    public OcsElementType getType() {
        return OcsElementType.LaneWithScannerGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(final String _name) {
        final LaneWithScannerGroup newEntity = new LaneWithScannerGroup();
        setAttributes(newEntity, _name);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        final OverheadLaneWithScannerComponent overheadComponent = new OverheadLaneWithScannerComponent();
        setAttributes(overheadComponent);
        return overheadComponent;
    }
}
