package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access JAXB reads and writes the field directly, so the getter and setter are not
 * used during marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "capabilityType", namespace = "http://ssi-schaefer.com/rowa-wwks2")
public class CapabilityType implements Serializable {

    private final static long serialVersionUID = 1L;
    /**
     * Marked required for the schema, but the setter accepts null and nothing here checks it.
     */
    @XmlAttribute(name = "Name", required = true)
    protected CapabilityEnumeration name;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link CapabilityEnumeration }
     *     
     */
    public CapabilityEnumeration getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link CapabilityEnumeration }
     *     
     */
    public void setName(CapabilityEnumeration value) {
        this.name = value;
    }

}
