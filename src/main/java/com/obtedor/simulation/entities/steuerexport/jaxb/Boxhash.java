/*
 * Maps a boxhash element with optional name and class attributes and any number of parameter child
 * elements, all bound through the fields by JAXB. The constructors set only the attributes.
 * Parameters are added through getParameter, which creates the list on first call.
 */
package com.obtedor.simulation.entities.steuerexport.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "boxhash")
public class Boxhash {

    /**
     * Each list entry is written as one parameter element, in list order; a null or empty list
     * writes none.
     */
    @XmlElement(name = "parameter")
    protected List<Parameter> parameter;
    @XmlAttribute(name = "name")
    protected String name;
    /**
     * The Java field is called clazz because class is a reserved word; a null value leaves the
     * attribute out.
     */
    @XmlAttribute(name = "class")
    protected String clazz;

    public Boxhash() {
    }

    public Boxhash(String name) {
        this.name = name;
    }

    public Boxhash(String name, String clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public List<Parameter> getParameter() {
        // Created on demand so callers can add through the getter.
        if (parameter == null) {
            parameter = new ArrayList<>();
        }
        return this.parameter;
    }

    public void setParameter(List<Parameter> parameter) {
        this.parameter = parameter;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String value) {
        this.clazz = value;
    }
}
