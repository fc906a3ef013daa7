/*
 * Binds one stop element on a conveyor: a required name and a required relativePositionOnConveyor
 * attribute kept as a BigInteger. ConveyorStops lists these in document order.
 */
package com.dalmelix.simulation.importer.jsim.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conveyorStop")
public class ConveyorStop implements Serializable {

    private final static long serialVersionUID = 1L;
    /**
     * The position is stored as given. Nothing orders stops or checks the value against the
     * conveyor length, so duplicate or out-of-range positions pass through unchanged.
     */
    @XmlAttribute(name = "relativePositionOnConveyor", required = true)
    protected BigInteger relativePositionOnConveyor;
    @XmlAttribute(name = "name", required = true)
    protected String name;

    public BigInteger getRelativePositionOnConveyor() {
        return relativePositionOnConveyor;
    }

    public void setRelativePositionOnConveyor(BigInteger value) {
        this.relativePositionOnConveyor = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
