package com.obtedor.simulation.entities.steuerexport.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Inside this package, the simple name Package means this class and not java.lang.Package. The
 * name attribute is optional, so a null name is left out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "package")
public class Package {

    @XmlAttribute(name = "name")
    protected String name;

    public Package() {
    }

    public Package(final String name) {
        this.name = name;
    }

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(final String value) {
        this.name = value;
    }
}
