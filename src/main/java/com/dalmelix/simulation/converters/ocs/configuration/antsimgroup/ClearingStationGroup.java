/*
 * Clearing-station group holding a semicolon-separated list of empty destinations, which
 * createFromName derives from the new name and getComponent turns into a list on a new component.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadClearingStationComponent;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;

import javax.xml.bind.annotation.XmlAttribute;

public class ClearingStationGroup extends OcsConfigurationGroup {
    @XmlAttribute
    public String emptyDestinations = "";

    @Override
    public OcsElementType getType() {
        return OcsElementType.ClearingStationGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(String _name) {
        ClearingStationGroup newEntity = new ClearingStationGroup();

        Matcher matcher = namePattern.matcher(_name);
        setAttributes(newEntity, _name);
        // The template's text replaces the first namePattern match in the new name, so $n
        // references pull in captured parts of it; without a match the name itself is kept.
        newEntity.emptyDestinations = matcher.replaceFirst(emptyDestinations);

        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        OverheadClearingStationComponent overheadComponent = new OverheadClearingStationComponent();
        setAttributes(overheadComponent);

        // Empty text gives an empty list, because splitting it would yield one blank entry;
        // otherwise "A;B" yields [A, B].
        if (emptyDestinations.isEmpty()) overheadComponent.setEmptyDestinations(Collections.emptyList());
        else overheadComponent.setEmptyDestinations(Arrays.asList(emptyDestinations.split(";")));

        return overheadComponent;
    }
}
