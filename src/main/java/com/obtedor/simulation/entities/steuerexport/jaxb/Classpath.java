package com.obtedor.simulation.entities.steuerexport.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Each list entry becomes a package element repeated directly under classpath, with no wrapper
 * element in between.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "classpath")
public class Classpath {

    @XmlElement(name = "package")
    protected List<Package> packages;

    public Classpath() {
    }

    /**
     * The list is stored as passed, not copied, so later changes by the caller appear in the
     * export.
     */
    public Classpath(final List<Package> packages) {
        this.packages = packages;
    }

    /**
     * Gets the value of the packages property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPackages().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Package }
     *
     */
    public List<Package> getPackages() {
        // Created on demand so callers can add through the getter; the no-arg constructor leaves
        // the list null.
        if (packages == null) {
            packages = new ArrayList<>();
        }
        return this.packages;
    }

    public void setPackages(final List<Package> packages) {
        this.packages = packages;
    }
}
