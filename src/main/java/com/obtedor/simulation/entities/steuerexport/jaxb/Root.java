/*
 * Root of the JAXB tree, bound to the stations element: one globals block, a repeated station
 * element and one sections block. Each getter creates an empty list or object when its field is
 * null and stores it, so callers can fill the result in place.
 */
package com.obtedor.simulation.entities.steuerexport.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "stations")
public class Root {

    @XmlElement(name = "globals")
    protected Globals globals;

    @XmlElement(name = "station")
    protected List<Station> stations;
    @XmlElement(name = "sections")
    protected Sections sections;

    /**
     * Gets the value of the stations property.
     *
     */
    public List<Station> getStations() {
        // The returned list is the field itself, so getStations().add(...) changes what gets
        // marshalled.
        if (stations == null) {
            stations = new ArrayList<>();
        }
        return this.stations;
    }

    /**
     * @param stations list of all stations to export.
     */
    public void setStations(List<Station> stations) {
        // Passing null here makes the next getStations call start a new empty list.
        this.stations = stations;
    }

    /**
     * @return if sections not already created blank sections.
     */
    public Sections getSections() {
        if (sections == null) {
            sections = new Sections();
        }
        return sections;
    }

    /**
     * @param sections sections object to export.
     */
    public void setSections(Sections sections) {
        this.sections = sections;
    }

    public Globals getGlobals() {
        if (globals == null) {
            globals = new Globals();
        }
        return globals;
    }

    public void setGlobals(Globals globals) {
        this.globals = globals;
    }

}
