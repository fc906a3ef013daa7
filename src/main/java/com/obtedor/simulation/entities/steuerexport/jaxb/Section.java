/*
 * Maps a section element with name, type and connectionName attributes and a nested plugins
 * wrapper. setPlugins creates the wrapper on first use and keeps it afterwards, so getPlugins
 * returns null until setPlugins has been called. Sections collects these elements in a list.
 */
package com.obtedor.simulation.entities.steuerexport.jaxb;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A run-once section of a connection; written like a station with only plugins.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "section")
public class Section {

    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "connectionName")
    protected String connectionName;

    /**
     * Carries no annotation, so FIELD access writes it as a child element named plugins; while it
     * is null, the element is absent.
     */
    protected Plugins plugins;

    public Section() {
    }

    public Section(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    /**
     * Fills a plugins wrapper that was set earlier instead of replacing it, as Station does.
     */
    public void setPlugins(List<Plugin> plugins) {
        if (this.plugins == null) {
            this.plugins = new Plugins();
        }
        // Passing null clears only the wrapper's list, and the wrapper itself stays; getPlugins
        // then still returns a non-null Plugins.
        this.plugins.setPlugins(plugins);
    }
}
