/*
 * Wraps the repeated location elements of a conveyor into one list in document order, with JAXB
 * writing the field directly.
 */
package com.dalmelix.simulation.importer.jsim.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conveyorLocations", propOrder = { "locations" })
public class ConveyorLocations implements Serializable {

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "location")
    protected List<ConveyorLocation> locations;

    // Lazily creates the list so the result is never null, even for an empty locations element.
    // The live list is returned and is the only way to add entries.
    public List<ConveyorLocation> getLocations() {
        if (locations == null) {
            locations = new ArrayList<ConveyorLocation>();
        }
        return this.locations;
    }

}
