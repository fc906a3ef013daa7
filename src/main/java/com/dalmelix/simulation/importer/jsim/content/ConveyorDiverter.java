/*
 * Binds one diverter element: a name and a position stored exactly as given in the
 * relativePositionOnConveyor attribute, both required. JAXB fills them through the fields.
 * ConveyorDiverters keeps a list of these in document order, and nothing here checks the position
 * against the conveyor length.
 */
package com.dalmelix.simulation.importer.jsim.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conveyorDiverter")
public class ConveyorDiverter implements Serializable {

    private final static long serialVersionUID = 1L;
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
