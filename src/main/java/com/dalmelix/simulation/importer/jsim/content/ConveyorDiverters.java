/*
 * Wraps the repeated diverter elements of a conveyor into one list in document order, with JAXB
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
@XmlType(name = "conveyorDiverters", propOrder = { "diverters" })
public class ConveyorDiverters implements Serializable {

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "diverter")
    protected List<ConveyorDiverter> diverters;

    // Creates the list on first call, so callers never get null even when no diverter element was
    // read. The live list is returned, and adding to it is the only way to add diverters, since
    // there is no setter.
    public List<ConveyorDiverter> getDiverters() {
        if (diverters == null) {
            diverters = new ArrayList<ConveyorDiverter>();
        }
        return this.diverters;
    }

}
