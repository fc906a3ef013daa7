/*
 * Maps a pouch loading station group onto an OverheadPouchLoadingStationComponent and adds a
 * station type to the inherited attributes. The stationType attribute serves as a replacement
 * template that createFromName resolves against the given name with namePattern, and getComponent
 * passes the resolved text to the component unchanged.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadPouchLoadingStationComponent;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PouchLoadingStationGroup extends OcsConfigurationGroup {
    /**
     * Empty by default, in which case a match of namePattern is simply deleted from the name
     * rather than producing an empty type.
     */
    @XmlAttribute
    public String stationType;
    public PouchLoadingStationGroup() {
        this.stationType = "";
    }

    @Override
    public OcsElementType getType() {
        return OcsElementType.PouchLoadingStationGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(final String _name) {
        final PouchLoadingStationGroup newEntity = new PouchLoadingStationGroup();
        setAttributes(newEntity, _name);
        // With a pattern matching the whole name and a template such as $1, only the captured
        // group remains; unmatched parts of the name are kept around the substitution, and with no
        // match the whole name is used.
        newEntity.stationType = namePattern.matcher(_name).replaceFirst(stationType);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        final OverheadPouchLoadingStationComponent overheadComponent = new OverheadPouchLoadingStationComponent();
        setAttributes(overheadComponent);
        overheadComponent.setStationType(stationType);
        return overheadComponent;
    }
}
