/*
 * Configuration group carrying a master flag besides the inherited attributes. createFromName
 * copies the flag unchanged to the instance made for the new name, and getComponent sets it on a
 * new component after setAttributes has run.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadEmptyPouchBufferGroupComponent;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EmptyPouchBufferGroupGroup extends OcsConfigurationGroup {
    @XmlAttribute
    public boolean master = false;

    @Override
    public OcsElementType getType() {
        return OcsElementType.EmptyPouchBufferGroupGroup;
    }

    @Override
    public OcsConfigurationElement createFromName(String _name) {
        EmptyPouchBufferGroupGroup newEntity = new EmptyPouchBufferGroupGroup();
        setAttributes(newEntity, _name);
        // The flag is not derived from the name, so every copy made from one template takes the
        // template's master value.
        newEntity.master = master;
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        OverheadEmptyPouchBufferGroupComponent overheadComponent = new OverheadEmptyPouchBufferGroupComponent();
        setAttributes(overheadComponent);
        overheadComponent.setMaster(master);
        return overheadComponent;
    }
}
