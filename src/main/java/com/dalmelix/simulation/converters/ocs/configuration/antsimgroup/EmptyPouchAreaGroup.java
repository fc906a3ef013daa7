/*
 * Empty-pouch-area configuration group that adds nothing to the inherited attributes:
 * createFromName copies it under a new name via setAttributes, and getComponent builds a matching
 * empty-pouch-area component.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadEmptyPouchAreaComponent;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EmptyPouchAreaGroup extends OcsConfigurationGroup {
    @Override
    public OcsElementType getType() {
        return OcsElementType.EmptyPouchAreaGroup;
    }

    @Override
    public OcsConfigurationElement createFromName(String _name) {
        EmptyPouchAreaGroup newEntity = new EmptyPouchAreaGroup();

        setAttributes(newEntity, _name);

        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        // Each call creates its own component, populated only by setAttributes, since this group
        // declares no fields.
        OverheadEmptyPouchAreaComponent overheadComponent = new OverheadEmptyPouchAreaComponent();

        setAttributes(overheadComponent);

        return overheadComponent;
    }
}
