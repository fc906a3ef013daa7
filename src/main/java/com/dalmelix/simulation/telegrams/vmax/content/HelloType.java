package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists only subscriber because it is the sole child element. Id is an attribute and
 * needs no order entry.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "helloType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
    "subscriber"
})
public class HelloType implements Serializable {

    private final static long serialVersionUID = 1L;
    // Subscriber and Id are both required by the schema, but nothing here enforces it. A message
    // built with either left null may not satisfy the schema.
    @XmlElement(name = "Subscriber", namespace = "http://ssi-schaefer.com/rowa-wwks2", required = true)
    protected SubscriberType subscriber;
    @XmlAttribute(name = "Id", required = true)
    protected String id;

    /**
     * Gets the value of the subscriber property.
     * 
     * @return
     *     possible object is
     *     {@link SubscriberType }
     *     
     */
    public SubscriberType getSubscriber() {
        return subscriber;
    }

    /**
     * Sets the value of the subscriber property.
     * 
     * @param value
     *     allowed object is
     *     {@link SubscriberType }
     *     
     */
    public void setSubscriber(SubscriberType value) {
        this.subscriber = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

}
