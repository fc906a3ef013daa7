/*
 * Binds one gap element: a conveyor name, a gap direction as a GapType and a gap distance, each
 * taken from a required XML attribute. ConveyorGaps lists these for a conveyor.
 */
package com.dalmelix.simulation.importer.jsim.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conveyorGap")
public class ConveyorGap implements Serializable {

    private final static long serialVersionUID = 1L;
    @XmlAttribute(name = "conveyorName", required = true)
    protected String conveyorName;
    /**
     * The type attribute text must be a GapType constant name, BACKWARD or FORWARD, because that
     * enum maps its names directly to XML values.
     */
    @XmlAttribute(name = "type", required = true)
    protected GapType type;
    @XmlAttribute(name = "gapDistance", required = true)
    protected BigInteger gapDistance;

    public String getConveyorName() {
        return conveyorName;
    }

    public void setConveyorName(String value) {
        this.conveyorName = value;
    }

    public GapType getType() {
        return type;
    }

    public void setType(GapType value) {
        this.type = value;
    }

    public BigInteger getGapDistance() {
        return gapDistance;
    }

    public void setGapDistance(BigInteger value) {
        this.gapDistance = value;
    }

}
