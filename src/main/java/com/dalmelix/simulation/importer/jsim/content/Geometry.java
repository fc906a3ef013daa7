/*
 * Holds one geometry from the XML: five required child wrappers for conveyors, sensors, stops,
 * locations and cabinets, plus four required attributes for controller, conveyor type, telegram
 * type and layer. JAXB writes the fields directly, and the getters and setters only pass values
 * through. A Jsimdata root holds a list of these, and a reader walks from it into each wrapper's
 * list.
 */
package com.dalmelix.simulation.importer.jsim.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the child element order for marshalling and the generated schema. Renaming a
 * field requires changing the matching entry here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "geometry", propOrder = {
    "conveyors",
    "sensors",
    "stops",
    "locations",
    "cabinets"
})
public class Geometry implements Serializable {

    private final static long serialVersionUID = 1L;
    // The required flags only affect a generated schema. Without validation a missing child leaves
    // its field null, and getConveyors then returns null rather than an empty wrapper.
    @XmlElement(required = true)
    protected Conveyors conveyors;
    @XmlElement(required = true)
    protected Sensors sensors;
    @XmlElement(required = true)
    protected Stops stops;
    @XmlElement(required = true)
    protected Locations locations;
    @XmlElement(required = true)
    protected Cabinets cabinets;
    @XmlAttribute(name = "controller", required = true)
    protected String controller;
    // Bound to ConveyorType, so the attribute text must match one of that enum's constant names.
    @XmlAttribute(name = "conveyorType", required = true)
    protected ConveyorType conveyorType;
    @XmlAttribute(name = "telegramType", required = true)
    protected TelegramType telegramType;
    @XmlAttribute(name = "layer", required = true)
    protected String layer;

    public Conveyors getConveyors() {
        return conveyors;
    }

    public void setConveyors(Conveyors value) {
        this.conveyors = value;
    }

    public Sensors getSensors() {
        return sensors;
    }

    public void setSensors(Sensors value) {
        this.sensors = value;
    }

    public Stops getStops() {
        return stops;
    }

    public void setStops(Stops value) {
        this.stops = value;
    }

    public Locations getLocations() {
        return locations;
    }

    public void setLocations(Locations value) {
        this.locations = value;
    }

    public Cabinets getCabinets() {
        return cabinets;
    }

    public void setCabinets(Cabinets value) {
        this.cabinets = value;
    }

    public String getController() {
        return controller;
    }

    public void setController(String value) {
        this.controller = value;
    }

    public ConveyorType getConveyorType() {
        return conveyorType;
    }

    public void setConveyorType(ConveyorType value) {
        this.conveyorType = value;
    }

    public TelegramType getTelegramType() {
        return telegramType;
    }

    public void setTelegramType(TelegramType value) {
        this.telegramType = value;
    }

    public String getLayer() {
        return layer;
    }

    public void setLayer(String value) {
        this.layer = value;
    }

}
