package com.obtedor.simulation.entities.steuerexport.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Field access: JAXB reads and writes the field itself, so these getters and setters play no part
 * in marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "announce")
public class Announce {

    @XmlAttribute(name = "names", required = true)
    protected String names;

    public Announce() {
        // Starts as an empty string rather than null, so a default-built instance still writes a
        // names attribute.
        this.names = "";
    }

    public Announce(String names) {
        this.names = names;
    }

    /**
     * Ruft den Wert der names-Eigenschaft ab.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNames() {
        return names;
    }

    /**
     * Legt den Wert der names-Eigenschaft fest.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNames(String value) {
        this.names = value;
    }

}
