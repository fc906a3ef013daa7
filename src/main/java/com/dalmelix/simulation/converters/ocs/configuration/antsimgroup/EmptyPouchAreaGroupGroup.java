/*
 * Configuration group carrying an entry flag besides the inherited attributes. createFromName
 * copies the flag unchanged to the instance made for the new name, and getComponent sets it on a
 * new component after setAttributes has run.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadEmptyPouchAreaGroupComponent;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EmptyPouchAreaGroupGroup extends OcsConfigurationGroup {
    @XmlAttribute
    public boolean entry = false;

    @Override
    public OcsElementType getType() {
        return OcsElementType.EmptyPouchAreaGroupGroup;
    }

    @Override
    public OcsConfigurationElement createFromName(String _name) {
        EmptyPouchAreaGroupGroup newEntity = new EmptyPouchAreaGroupGroup();
        setAttributes(newEntity, _name);
        // Unlike name-derived text fields, the flag is copied as is from the template, so every
        // copy made from one template gets its value.
        newEntity.entry=entry;
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        OverheadEmptyPouchAreaGroupComponent overheadComponent = new OverheadEmptyPouchAreaGroupComponent();
        setAttributes(overheadComponent);
        overheadComponent.setEntry(entry);
        return overheadComponent;
    }
}
