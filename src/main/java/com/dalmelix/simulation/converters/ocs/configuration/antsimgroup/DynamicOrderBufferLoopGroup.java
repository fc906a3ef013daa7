/*
 * Configuration group for dynamic order-buffer loops that also carries a sorter transfer.
 * createFromName derives the transfer of a copy from the new name, and getComponent hands it to a
 * new loop component after the inherited attributes are set.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadDynamicOrderBufferLoopComponent;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DynamicOrderBufferLoopGroup extends OcsConfigurationGroup {
    @XmlAttribute
    public String sorterTransfer = "";

    @Override
    public OcsElementType getType() {
        return OcsElementType.DynamicOrderBufferLoopGroup;
    }

    @Override
    public OcsConfigurationElement createFromName(String _name) {
        DynamicOrderBufferLoopGroup newEntity = new DynamicOrderBufferLoopGroup();

        setAttributes(newEntity, _name);

        // The template's sorterTransfer serves as the replacement for the first namePattern match
        // in the name, so $n group references are honoured; with no match the name comes back
        // unchanged.
        newEntity.sorterTransfer = namePattern.matcher(_name).replaceFirst(sorterTransfer);

        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        OverheadDynamicOrderBufferLoopComponent overheadComponent = new OverheadDynamicOrderBufferLoopComponent();
        setAttributes(overheadComponent);
        overheadComponent.setSorterTransfer(sorterTransfer);
        return overheadComponent;
    }

}
