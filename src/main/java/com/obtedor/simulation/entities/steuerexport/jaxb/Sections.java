/*
 * Container written as sections, with one section element per list entry, in list order.
 * getSections creates the list on first call so callers can append to it.
 */
package com.obtedor.simulation.entities.steuerexport.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "sections")
public class Sections {

    @XmlElement(name = "section")
    protected List<Section> sections;

    public List<Section> getSections() {
        // Created on demand so callers can add through the getter.
        if (sections == null) {
            sections = new ArrayList<>();
        }
        return this.sections;
    }

    /**
     * After null, the next getSections call starts a fresh empty list.
     */
    public void setSections(List<Section> sections) {
        this.sections = sections;
    }
}
