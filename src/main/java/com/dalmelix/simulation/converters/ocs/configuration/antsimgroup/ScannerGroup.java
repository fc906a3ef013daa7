/*
 * Maps a scanner group onto an OverheadScannerComponent and adds a scanner type and a list of
 * empty destinations to the inherited attributes. Both string attributes are replacement templates
 * that createFromName resolves against the given name through one namePattern matcher.
 * getComponent passes the scanner type on and splits the destinations on semicolons, mapping empty
 * text to an empty list.
 */
package com.dalmelix.simulation.converters.ocs.configuration.antsimgroup;

import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationElement;
import com.dalmelix.simulation.converters.ocs.configuration.OcsConfigurationGroup;
import com.dalmelix.simulation.converters.ocs.configuration.OcsElementType;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.OverheadScannerComponent;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ScannerGroup extends OcsConfigurationGroup {
	/**
	 * Defaults to "SCANNER" when the attribute is absent; may contain group references into
	 * namePattern.
	 */
	@XmlAttribute
    public String scannerType;
    @XmlAttribute
    public String emptyDestinations;
    public ScannerGroup() {
        this.scannerType = "SCANNER";
        this.emptyDestinations = "";
    }

    @Override
    public OcsElementType getType() {
        return OcsElementType.ScannerGroup;
    }


    @Override
    public OcsConfigurationElement createFromName(final String _name) {
        final ScannerGroup newEntity = new ScannerGroup();
        setAttributes(newEntity, _name);
        // One matcher can serve both substitutions because replaceFirst resets it before
        // searching.
        final Matcher matcher = namePattern.matcher(_name);
        newEntity.scannerType = matcher.replaceFirst(scannerType);
        // If namePattern does not match, both fields receive the full name unchanged, so
        // emptyDestinations is then non-empty and gets split in getComponent.
        newEntity.emptyDestinations = matcher.replaceFirst(emptyDestinations);
        return newEntity;
    }

    @Override
    protected AbstractOverheadComponent getComponent() {
        final OverheadScannerComponent overheadComponent = new OverheadScannerComponent();
        setAttributes(overheadComponent);
        overheadComponent.setScannerType(scannerType);
        // Empty text maps to an empty list because "".split(";") would give one blank entry; "A;B"
        // becomes [A, B] in a fixed-size list.
        if (emptyDestinations.isEmpty()) {
            overheadComponent.setEmptyDestinations(Collections.emptyList());
        }
        else {
            overheadComponent.setEmptyDestinations(Arrays.asList(emptyDestinations.split(";")));
        }
        return overheadComponent;
    }
}
