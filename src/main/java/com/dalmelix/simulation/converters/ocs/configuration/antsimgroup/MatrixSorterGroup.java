/*
 * Binds a matrix sorter group to an XML root element and adds no fields of its own. createFromName
 * copies the inherited attributes into a fresh group for a given name, and getComponent produces
 * an OverheadMatrixSorterComponent filled by the inherited setAttributes, so all behaviour beyond
 * the element type comes from OcsConfigurationGroup.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadMatrixSorterComponent;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MatrixSorterGroup extends OcsConfigurationGroup {
    /**
     * Required by JAXB, which instantiates the class before setting attributes read from XML.
     */
    public MatrixSorterGroup() {
    }

    @Override
    public OcsElementType getType() {
        return OcsElementType.MatrixSorterGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(final String _name) {
        final MatrixSorterGroup newEntity = new MatrixSorterGroup();
        setAttributes(newEntity, _name);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        final OverheadMatrixSorterComponent overheadComponent = new OverheadMatrixSorterComponent();
        setAttributes(overheadComponent);
        return overheadComponent;
    }
}
