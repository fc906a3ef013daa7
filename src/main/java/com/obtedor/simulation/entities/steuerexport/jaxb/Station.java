package com.obtedor.simulation.entities.steuerexport.jaxb;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * name, type and connectionName are attributes. The other fields are child elements, and a null
 * one is left out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "station")
public class Station {

    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "type")
    protected String type;

    @XmlAttribute(name = "connectionName")
    protected String connectionName;

    /**
     * These fields have no annotations; field access maps each one to an element named exactly
     * like the field.
     */
    protected Plugins plugins;
    protected RegHandler regHandler;
    protected RespHandler respHandler;
    protected Statistics statistics;
    protected TargetConf targetConf;
    protected Boxhash boxhash;
    /**
     * An explicit name is needed because the element starts with a capital N and the field does
     * not.
     */
    @XmlElement(name = "NoNodeHandler")
    protected NoNodeHandler noNodeHandler;
    protected Statparams statparams;

    public Station() {
    }

    /**
     * Only name is set. Every other field stays null and is left out until it is set.
     */
    public Station(String name) {
        this.name = name;
    }

    /**
     * @return Ruft den Wert der name-Eigenschaft ab.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name Legt den Wert der name-Eigenschaft fest.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Ruft den Wert der type-Eigenschaft ab.
     */
    public String getType() {
        return type;
    }

    /**
     * @param type Legt den Wert der type-Eigenschaft fest.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return Plugins Wert der plugins-Eigenschaft ab.
     */
    public Plugins getPlugins() {
        return plugins;
    }

    /**
     * @param value Legt den Wert der plugins-Eigenschaft fest.
     */
    public void setPlugins(Plugins value) {
        this.plugins = value;
    }

    /**
     * Fills a plugins wrapper that was set earlier instead of replacing it, and creates one only
     * when none exists. A bare setPlugins(null) matches both overloads and does not compile
     * without a cast.
     */
    public void setPlugins(List<Plugin> plugins) {
        if (this.plugins == null) {
            this.plugins = new Plugins();
        }
        this.plugins.setPlugins(plugins);
    }

    /**
     * @return Ruft den Wert der regHandler-Eigenschaft ab.
     */
    public RegHandler getRegHandler() {
        return regHandler;
    }

    /**
     * @param value Legt den Wert der regHandler-Eigenschaft fest.
     */
    public void setRegHandler(RegHandler value) {
        this.regHandler = value;
    }

    /**
     * @return Ruft den Wert der respHandler-Eigenschaft ab.
     */
    public RespHandler getRespHandler() {
        return respHandler;
    }

    /**
     * @param value Legt den Wert der respHandler-Eigenschaft fest.
     */
    public void setRespHandler(RespHandler value) {
        this.respHandler = value;
    }

    /**
     * @return Ruft den Wert der statistics-Eigenschaft ab.
     */
    public Statistics getStatistics() {
        return statistics;
    }

    /**
     * @param value Legt den Wert der statistics-Eigenschaft fest.
     */
    public void setStatistics(Statistics value) {
        this.statistics = value;
    }

    /**
     * @return Ruft den Wert der targetConf-Eigenschaft ab.
     */
    public TargetConf getTargetConf() {
        return targetConf;
    }

    /**
     * @param value Legt den Wert der targetConf-Eigenschaft fest.
     */
    public void setTargetConf(TargetConf value) {
        this.targetConf = value;
    }

    /**
     * @return Ruft den Wert der boxhash-Eigenschaft ab.
     */
    public Boxhash getBoxhash() {
        return boxhash;
    }

    /**
     * @param value Legt den Wert der boxhash-Eigenschaft fest.
     */
    public void setBoxhash(Boxhash value) {
        this.boxhash = value;
    }

    /**
     * @return Ruft den Wert der noNodeHandler-Eigenschaft ab.
     */
    public NoNodeHandler getNoNodeHandler() {
        return noNodeHandler;
    }

    /**
     * @param value Legt den Wert der noNodeHandler-Eigenschaft fest.
     */
    public void setNoNodeHandler(NoNodeHandler value) {
        this.noNodeHandler = value;
    }

    /**
     * @return Ruft den Wert der statparams-Eigenschaft ab.
     */
    public Statparams getStatparams() {
        return statparams;
    }

    /**
     * @param value Legt den Wert der statparams-Eigenschaft fest.
     */
    public void setStatparams(Statparams value) {
        this.statparams = value;
    }

    /**
     * connectionName is an optional attribute; a null value is left out of the station element.
     */
    public void setConnectionName(final String connectionName) {
        this.connectionName = connectionName;
    }

    public String getConnectionName() {
        return connectionName;
    }
}
