/*
 * Binds one location element on a conveyor: a name plus a start and an end position from the
 * relativeStartPositionOnConveyor and relativeEndPositionOnConveyor attributes, all required.
 * ConveyorLocations keeps these in document order.
 */
package com.dalmelix.simulation.importer.jsim.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conveyorLocation")
public class ConveyorLocation implements Serializable {

    private final static long serialVersionUID = 1L;
    /**
     * Start and end are stored as read. Nothing here requires start to be at most end, so a span
     * computed as end minus start, for example 1200 minus 800 giving 400, comes out negative if
     * the XML lists them reversed.
     */
    @XmlAttribute(name = "relativeStartPositionOnConveyor", required = true)
    protected BigInteger relativeStartPositionOnConveyor;
    @XmlAttribute(name = "relativeEndPositionOnConveyor", required = true)
    protected BigInteger relativeEndPositionOnConveyor;
    @XmlAttribute(name = "name", required = true)
    protected String name;

    public BigInteger getRelativeStartPositionOnConveyor() {
        return relativeStartPositionOnConveyor;
    }

    public void setRelativeStartPositionOnConveyor(BigInteger value) {
        this.relativeStartPositionOnConveyor = value;
    }

    public BigInteger getRelativeEndPositionOnConveyor() {
        return relativeEndPositionOnConveyor;
    }

    public void setRelativeEndPositionOnConveyor(BigInteger value) {
        this.relativeEndPositionOnConveyor = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
