/*
 * Root of the jsimdata XML document. JAXB maps the jsimdata element to this class and fills its
 * list of geometry elements and its two version attributes. Reading starts here and descends
 * through each Geometry into its wrappers.
 */
package com.dalmelix.simulation.importer.jsim.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty type name makes the type anonymous, declared inline under the root element rather than
 * as a named type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "geometries" })
@XmlRootElement(name = "jsimdata")
public class Jsimdata implements Serializable {

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "geometry", required = true)
    protected List<Geometry> geometries;
    @XmlAttribute(name = "formatVersion", required = true)
    protected String formatVersion;
    @XmlAttribute(name = "jSimVersion", required = true)
    protected String jSimVersion;

    // Creates the list lazily, so a document with no geometry elements gives an empty list, not
    // null. Entries are added through the returned live list.
    public List<Geometry> getGeometries() {
        if (geometries == null) {
            geometries = new ArrayList<Geometry>();
        }
        return this.geometries;
    }

    public String getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(String value) {
        this.formatVersion = value;
    }

    public String getJSimVersion() {
        return jSimVersion;
    }

    public void setJSimVersion(String value) {
        this.jSimVersion = value;
    }

}
