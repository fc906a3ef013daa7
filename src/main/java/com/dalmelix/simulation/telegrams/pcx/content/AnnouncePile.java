/*
 * JAXB binding for a pile element. It holds dispenser-list and dispenser children plus sort, split
 * and pile attributes. When marshalled, all dispenser-list elements are written before any
 * dispenser element, because of the property order.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-pile", propOrder = {
    "dispenserLists",
    "dispensers"
})
public class AnnouncePile
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // Each repeated dispenser-list element maps to one entry of this list.
    @XmlElement(name = "dispenser-list")
    protected List<AnnounceDispensers> dispenserLists;
    // Each repeated dispenser element maps to one entry of this list.
    @XmlElement(name = "dispenser")
    protected List<AnnounceDispenser> dispensers;
    @XmlAttribute(name = "sort")
    protected String sort;
    @XmlAttribute(name = "split")
    protected String split;
    // Boxed so that an absent attribute can be told apart from false.
    @XmlAttribute(name = "pile")
    protected Boolean pile;

    // Creates the list lazily, so the result is non-null. There is no setter, so entries are added
    // in place.
    public List<AnnounceDispensers> getDispenserLists() {
        if (dispenserLists == null) {
            dispenserLists = new ArrayList<AnnounceDispensers>();
        }
        return dispenserLists;
    }

    // Creates the list lazily in the same way, so the result is non-null.
    public List<AnnounceDispenser> getDispensers() {
        if (dispensers == null) {
            dispensers = new ArrayList<AnnounceDispenser>();
        }
        return dispensers;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String value) {
        this.sort = value;
    }

    public String getSplit() {
        return split;
    }

    public void setSplit(String value) {
        this.split = value;
    }

    // Returns null when the attribute is missing, so callers must check before unboxing to
    // boolean.
    public Boolean isPile() {
        return pile;
    }

    public void setPile(Boolean value) {
        this.pile = value;
    }

}
