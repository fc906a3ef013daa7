/*
 * Maps an unloading buffer group onto an OverheadUnloadingBufferComponent and adds a buffer type
 * to the inherited attributes. The bufferType attribute is a replacement template: createFromName
 * substitutes it for the first namePattern match in the given name, and getComponent passes the
 * resolved text on unchanged.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadUnloadingBufferComponent;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UnloadingBufferGroup extends OcsConfigurationGroup {
    /**
     * Empty by default, so a match is just removed from the name; may contain group references
     * such as $1.
     */
    @XmlAttribute
    public String bufferType;
    public UnloadingBufferGroup() {
        this.bufferType = "";
    }

    @Override
    public OcsElementType getType() {
        return OcsElementType.UnloadingBufferGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(final String _name) {
        final UnloadingBufferGroup newEntity = new UnloadingBufferGroup();
        setAttributes(newEntity, _name);
        // With a template of $1 and a pattern covering the whole name, only the captured group
        // remains; with no match the full name becomes the buffer type.
        newEntity.bufferType = namePattern.matcher(_name).replaceFirst(bufferType);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        final OverheadUnloadingBufferComponent overheadComponent = new OverheadUnloadingBufferComponent();
        setAttributes(overheadComponent);
        overheadComponent.setBufferType(bufferType);
        return overheadComponent;
    }
}
