/*
 * A name/value pair written as a parameter element with two attributes; Boxhash, Statistics and
 * Statparams hold lists of these.
 */
package com.obtedor.simulation.entities.steuerexport.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "parameter")
public class Parameter {

    /**
     * required = true marks the attribute as mandatory in a generated schema.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * Optional; while it is null, only the name attribute is written.
     */
    @XmlAttribute(name = "value")
    protected String value;

    public Parameter() {
    }

    public Parameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
