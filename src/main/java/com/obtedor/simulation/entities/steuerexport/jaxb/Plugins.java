/*
 * Wrapper that writes its list as a sequence of plugin elements inside plugins. Section.setPlugins
 * fills it, and getPlugins creates the list on first use so entries can be appended through it.
 */
package com.obtedor.simulation.entities.steuerexport.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "plugins")
public class Plugins {

    @XmlElement(name = "plugin")
    protected List<Plugin> plugins;

    public List<Plugin> getPlugins() {
        // Created on demand so callers can add through the getter.
        if (plugins == null) {
            plugins = new ArrayList<>();
        }
        return this.plugins;
    }

    /**
     * Replaces the list reference; after null, the next getPlugins call starts a new empty list.
     */
    public void setPlugins(List<Plugin> plugins) {
        this.plugins = plugins;
    }
}
