/*
 * Maps a storage loop group onto an OverheadStorageLoopComponent and adds an empty capacity and an
 * empty priority to the inherited attributes. Unlike the string attributes of the other groups in
 * this package, these ints are not resolved against the name: createFromName copies them as they
 * are, and getComponent passes them to the component.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadStorageLoopComponent;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class StorageLoopGroup extends OcsConfigurationGroup {
    /**
     * Both int attributes default to 0 when absent from the XML; no range check is done here, so
     * negative values reach the component as they are.
     */
    @XmlAttribute
    public int emptyCapacity;
    @XmlAttribute
    public int emptyPriority;
    public StorageLoopGroup() {
        this.emptyCapacity = 0;
        this.emptyPriority = 0;
    }

    @Override
    public OcsElementType getType() {
        return OcsElementType.StorageLoopGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(final String _name) {
        final StorageLoopGroup newEntity = new StorageLoopGroup();
        setAttributes(newEntity, _name);
        // Plain copies, since an int cannot hold a replacement template for namePattern.
        newEntity.emptyCapacity = emptyCapacity;
        newEntity.emptyPriority = emptyPriority;
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        final OverheadStorageLoopComponent overheadComponent = new OverheadStorageLoopComponent();
        setAttributes(overheadComponent);
        overheadComponent.setEmptyCapacity(emptyCapacity);
        overheadComponent.setEmptyPriority(emptyPriority);
        return overheadComponent;
    }
}
