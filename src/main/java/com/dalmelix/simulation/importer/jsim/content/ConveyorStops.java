/*
 * Wraps the repeated stop elements of a conveyor into one list in document order.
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
@XmlType(name = "conveyorStops", propOrder = { "stops" })
public class ConveyorStops implements Serializable {

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "stop")
    protected List<ConveyorStop> stops;

    // Creates the list lazily so the result is never null. The live list is returned, and there is
    // no setter.
    public List<ConveyorStop> getStops() {
        if (stops == null) {
            stops = new ArrayList<ConveyorStop>();
        }
        return this.stops;
    }

}
