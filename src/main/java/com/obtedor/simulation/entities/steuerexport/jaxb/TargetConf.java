/*
 * Root targetConf element holding one target child element per list entry. getTargets creates the
 * list on first use, and the written order is the list's order at marshalling time.
 */
package com.obtedor.simulation.entities.steuerexport.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "targetConf")
public class TargetConf {

    @XmlElement(name = "target")
    protected List<Target> targets;

    public List<Target> getTargets() {
        // Created on demand; callers add to and sort this list in place.
        if (targets == null) {
            targets = new ArrayList<>();
        }
        return this.targets;
    }

    /**
     * Replaces the list reference; after null, the next getTargets call starts a new empty list.
     */
    public void setTargets(List<Target> targets) {
        this.targets = targets;
    }
}
