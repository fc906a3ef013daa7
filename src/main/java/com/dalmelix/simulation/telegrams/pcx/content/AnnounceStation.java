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
@XmlType(name = "announce-station", propOrder = {
    "targets",
    "flags"
})
public class AnnounceStation
    implements Serializable
{

    // Changing this value makes previously serialized instances fail to deserialize.
    private final static long serialVersionUID = 1L;
    // Each repeated target element becomes one list entry. Per propOrder, all target elements are
    // written before any flags element.
    @XmlElement(name = "target")
    protected List<AnnounceTarget> targets;
    // All attributes are optional and stay null when absent.
    @XmlAttribute(name = "box")
    protected String box;
    @XmlAttribute(name = "order")
    protected String order;
    @XmlAttribute(name = "from")
    protected String from;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "stillage")
    protected String stillage;
    // Unlike AnnouncePemat, flags here is a list, so several flags elements are accepted and
    // written back. They always follow the targets on output.
    @XmlElement(name = "flags")
    protected List<AnnounceFlags> flags;

    /**
     * Gets the value of the targets property.
     *
     */
    public List<AnnounceTarget> getTargets() {
        // Created on first call, so it never returns null. The list is live and there is no
        // setter, so targets are added through it.
        if (targets == null) {
            targets = new ArrayList<AnnounceTarget>();
        }
        return targets;
    }

    /**
     * Gets the value of the flags property.
     *
     */
    public List<AnnounceFlags> getFlags() {
        // Created lazily like targets. An empty list writes no flags elements.
        if (flags == null) {
            flags = new ArrayList<AnnounceFlags>();
        }
        return flags;
    }

    /**
     * Gets the value of the box property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBox() {
        return box;
    }

    /**
     * Sets the value of the box property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBox(String value) {
        this.box = value;
    }

    /**
     * Gets the value of the order property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrder() {
        return order;
    }

    /**
     * Sets the value of the order property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrder(String value) {
        this.order = value;
    }

    /**
     * Gets the value of the from property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFrom() {
        return from;
    }

    /**
     * Sets the value of the from property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFrom(String value) {
        this.from = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the stillage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStillage() {
        return stillage;
    }

    /**
     * Sets the value of the stillage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStillage(String value) {
        this.stillage = value;
    }

}
