/*
 * Holds one conveyor as JAXB binds it to and from XML. It has five child elements, each a wrapper
 * that holds a list of sensors, stops, diverters, gaps or locations, plus attributes for size,
 * curve, node and placement. Instances come from JAXB or ObjectFactory and are filled through
 * plain setters. No method checks or derives a value, so every field reads back exactly what the
 * XML or a caller stored. A Conveyors wrapper keeps these objects in document order.
 */
package com.dalmelix.simulation.importer.jsim.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access JAXB reads and writes the fields directly and ignores the getters and setters,
 * so logic added to an accessor has no effect on marshalling or unmarshalling. propOrder fixes the
 * child elements to sensors, stops, diverters, gaps, locations in that order, and each entry must
 * match a field name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conveyor", propOrder = { "sensors", "stops", "diverters", "gaps", "locations" })
public class Conveyor implements Serializable {

    private final static long serialVersionUID = 1L;
    // The required flag marks the element as mandatory in a generated schema, but unmarshalling
    // without schema validation does not check it, so any of these five wrappers can be null after
    // reading incomplete XML.
    @XmlElement(required = true)
    protected ConveyorSensors sensors;
    @XmlElement(required = true)
    protected ConveyorStops stops;
    @XmlElement(required = true)
    protected ConveyorDiverters diverters;
    @XmlElement(required = true)
    protected ConveyorGaps gaps;
    @XmlElement(required = true)
    protected ConveyorLocations locations;
    // The attributes from length to nodeId are optional and use wrapper types, so an absent
    // attribute leaves the field null rather than zero.
    @XmlAttribute(name = "length")
    protected BigInteger length;
    @XmlAttribute(name = "mechanicalName")
    protected String mechanicalName;
    @XmlAttribute(name = "chainConveyor")
    protected Boolean chainConveyor;
    @XmlAttribute(name = "curveAngle")
    protected Double curveAngle;
    @XmlAttribute(name = "curveRadius")
    protected BigInteger curveRadius;
    @XmlAttribute(name = "nodeId")
    protected BigInteger nodeId;
    @XmlAttribute(name = "type", required = true)
    protected String type;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "x", required = true)
    protected BigInteger x;
    @XmlAttribute(name = "y", required = true)
    protected BigInteger y;
    @XmlAttribute(name = "z", required = true)
    protected BigInteger z;
    // Rotation is a primitive double, so when the attribute is absent the field stays 0.0 and
    // cannot be told apart from an explicit rotation of zero.
    @XmlAttribute(name = "rotation", required = true)
    protected double rotation;
    @XmlAttribute(name = "width", required = true)
    protected BigInteger width;

    public ConveyorSensors getSensors() {
        return sensors;
    }

    public void setSensors(ConveyorSensors value) {
        this.sensors = value;
    }

    public ConveyorStops getStops() {
        return stops;
    }

    public void setStops(ConveyorStops value) {
        this.stops = value;
    }

    public ConveyorDiverters getDiverters() {
        return diverters;
    }

    public void setDiverters(ConveyorDiverters value) {
        this.diverters = value;
    }

    public ConveyorGaps getGaps() {
        return gaps;
    }

    public void setGaps(ConveyorGaps value) {
        this.gaps = value;
    }

    public ConveyorLocations getLocations() {
        return locations;
    }

    public void setLocations(ConveyorLocations value) {
        this.locations = value;
    }

    public BigInteger getLength() {
        return length;
    }

    public void setLength(BigInteger value) {
        this.length = value;
    }

    public String getMechanicalName() {
        return mechanicalName;
    }

    public void setMechanicalName(String value) {
        this.mechanicalName = value;
    }

    // Returns the Boolean object, which is null when the attribute was absent. Unboxing it
    // directly, as in an if condition, then throws NullPointerException.
    public Boolean isChainConveyor() {
        return chainConveyor;
    }

    public void setChainConveyor(Boolean value) {
        this.chainConveyor = value;
    }

    public Double getCurveAngle() {
        return curveAngle;
    }

    public void setCurveAngle(Double value) {
        this.curveAngle = value;
    }

    public BigInteger getCurveRadius() {
        return curveRadius;
    }

    public void setCurveRadius(BigInteger value) {
        this.curveRadius = value;
    }

    public BigInteger getNodeId() {
        return nodeId;
    }

    public void setNodeId(BigInteger value) {
        this.nodeId = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public BigInteger getX() {
        return x;
    }

    public void setX(BigInteger value) {
        this.x = value;
    }

    public BigInteger getY() {
        return y;
    }

    public void setY(BigInteger value) {
        this.y = value;
    }

    public BigInteger getZ() {
        return z;
    }

    public void setZ(BigInteger value) {
        this.z = value;
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double value) {
        this.rotation = value;
    }

    public BigInteger getWidth() {
        return width;
    }

    public void setWidth(BigInteger value) {
        this.width = value;
    }

}
