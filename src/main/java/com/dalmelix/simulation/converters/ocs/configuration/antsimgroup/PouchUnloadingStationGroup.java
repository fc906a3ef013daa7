/*
 * Maps a pouch unloading station group onto an OverheadPouchUnloadingStationComponent and adds a
 * list of empty destinations to the inherited attributes. createFromName resolves the
 * emptyDestinations template against the given name with namePattern, and getComponent splits the
 * resolved text into the list it hands to the component.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadPouchUnloadingStationComponent;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PouchUnloadingStationGroup extends OcsConfigurationGroup {
    /**
     * Raw destination text from the XML attribute; empty by default, meaning no destinations.
     */
    @XmlAttribute
    public String emptyDestinations;
    public PouchUnloadingStationGroup() {
        this.emptyDestinations = "";
    }

    @Override
    public OcsElementType getType() {
        return OcsElementType.PouchUnloadingStationGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(final String _name) {
        final PouchUnloadingStationGroup newEntity = new PouchUnloadingStationGroup();
        final Matcher matcher = namePattern.matcher(_name);
        setAttributes(newEntity, _name);
        // If namePattern does not match, replaceFirst returns the whole name, which then becomes
        // the destination text.
        newEntity.emptyDestinations = matcher.replaceFirst(emptyDestinations);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        final OverheadPouchUnloadingStationComponent overheadComponent = new OverheadPouchUnloadingStationComponent();
        setAttributes(overheadComponent);
        // destinations are configured as a semicolon separated list
        if (emptyDestinations.isEmpty()) {
            overheadComponent.setEmptyDestinations(Collections.emptyList());
        }
        else {
            // split drops trailing empty pieces, so "A;B;" gives [A, B] while "A;;B" keeps an
            // empty middle entry; Arrays.asList returns a fixed-size list.
            overheadComponent.setEmptyDestinations(Arrays.asList(emptyDestinations.split(";")));
        }
        return overheadComponent;
    }
}
