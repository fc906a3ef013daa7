package com.obtedor.simulation.telegrams.jsim.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Carries the same first three elements as Box, in the same order: element, hashcode, barcode. It
 * has no weight, size or color.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"element",
	"hashcode",
	"barcode"
})
@XmlRootElement(name = "quit")
public class Quit implements Serializable
{

	// Kept at 1. Changing it makes previously serialized instances unreadable.
	private final static long serialVersionUID = 1L;
	// required = true only shapes a generated schema. Without validation, a missing element
	// unmarshals to null.
	@XmlElement(required = true)
    protected String element;
    @XmlElement(required = true)
    protected String hashcode;
    @XmlElement(required = true)
    protected String barcode;
    // version is an attribute of the quit root element, so it is outside propOrder.
    @XmlAttribute(name = "version")
    protected String version;

    /**
     * Gets the value of the element property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getElement() {
        return element;
    }

    /**
     * Sets the value of the element property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setElement(String value) {
        this.element = value;
    }

    /**
     * Gets the value of the hashcode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHashcode() {
        return hashcode;
    }

    /**
     * Sets the value of the hashcode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHashcode(String value) {
        this.hashcode = value;
    }

    /**
     * Gets the value of the barcode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBarcode() {
        return barcode;
    }

    /**
     * Sets the value of the barcode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBarcode(String value) {
        this.barcode = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }
}
