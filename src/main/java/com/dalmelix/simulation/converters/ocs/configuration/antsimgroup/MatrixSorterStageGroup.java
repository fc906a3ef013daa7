/*
 * Maps a matrix sorter stage group onto an OverheadMatrixSorterStageComponent and adds a stage
 * number to the inherited group attributes. The stage attribute is a replacement template:
 * createFromName substitutes it for the first namePattern match in the given name, and
 * getComponent parses the resulting text as an integer.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadMatrixSorterStageComponent;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MatrixSorterStageGroup extends OcsConfigurationGroup {
    /**
     * Defaults to "01" when the XML attribute is absent; it may contain group references such as
     * $1 into namePattern.
     */
    @XmlAttribute
    public String stage;
    public MatrixSorterStageGroup() {
        this.stage = "01";
    }

    @Override
    public OcsElementType getType() {
        return OcsElementType.MatrixSorterStageGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(final String _name) {
        // replaceFirst returns the whole name with only the first match replaced, so the stage
        // ends up as just the number only if the pattern covers the entire name; with no match the
        // full name is kept unchanged.
        final MatrixSorterStageGroup newEntity = new MatrixSorterStageGroup();
        setAttributes(newEntity, _name);
        // the configured stage acts as replacement template for the matched name
        newEntity.stage = namePattern.matcher(_name).replaceFirst(stage);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        final OverheadMatrixSorterStageComponent overheadComponent = new OverheadMatrixSorterStageComponent();
        setAttributes(overheadComponent);
        // parseInt throws NumberFormatException unless the resolved stage is a plain decimal
        // integer; the default "01" becomes 1, dropping the leading zero.
        overheadComponent.setStage(Integer.parseInt(stage));
        return overheadComponent;
    }
}
