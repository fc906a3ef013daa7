/*
 * References a plugin by name as a pluginRef element. Unlike Plugin, the one-argument constructor
 * copies the name into class, so new PluginRef("X") is written with both name and class set to X.
 */
package com.obtedor.simulation.entities.steuerexport.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "pluginRef")
public class PluginRef {

    @XmlAttribute(name = "name", required = true)
    protected String name;
    /**
     * Differs from name only after the two-argument constructor or setClazz.
     */
    @XmlAttribute(name = "class")
    protected String clazz;

    public PluginRef() {
    }

    /**
     * The class attribute starts as the name; setClazz(null) leaves only the name in the output.
     */
    public PluginRef(String name) {
        this(name, name);
    }

    public PluginRef(String name, String clazz) {
        this.name = name;
        this.clazz = clazz;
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
