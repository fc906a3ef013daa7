/*
 * Empty-pouch-buffer configuration group with no fields of its own: createFromName returns a new
 * instance set up by setAttributes from the given name, and getComponent returns a new
 * empty-pouch-buffer component filled the same way.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadEmptyPouchBufferComponent;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EmptyPouchBufferGroup extends OcsConfigurationGroup {
    @Override
    public OcsElementType getType() {
        return OcsElementType.EmptyPouchBufferGroup;
    }

    @Override
    public OcsConfigurationElement createFromName(String _name) {
        EmptyPouchBufferGroup newEntity = new EmptyPouchBufferGroup();
        setAttributes(newEntity, _name);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        OverheadEmptyPouchBufferComponent overheadComponent = new OverheadEmptyPouchBufferComponent();
        // Only setAttributes fills the component, and every call builds a separate one.
        setAttributes(overheadComponent);
        return overheadComponent;
    }
}
