package com.obtedor.simulation.telegrams.jsim.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The three components are written in the fixed order r, g, b. This is the same Color that Box and
 * Update nest as their color element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "r",
    "g",
    "b"
})
@XmlRootElement(name = "color")
public class Color
	implements Serializable
{

	// Kept at 1. Changing it makes previously serialized instances unreadable.
	private final static long serialVersionUID = 1L;
	// Each component is held as text with no number or range check, so any string passes through
	// unchanged.
	@XmlElement(required = true)
	protected String r;
	@XmlElement(required = true)
	protected String g;
	@XmlElement(required = true)
	protected String b;

	/**
	 * Gets the value of the r property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getR() {
	    return r;
	}
	
	/**
	 * Sets the value of the r property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setR(String value) {
	    this.r = value;
	}
	
	/**
	 * Gets the value of the g property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getG() {
	    return g;
	}
	
	/**
	 * Sets the value of the g property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setG(String value) {
	    this.g = value;
	}
	
	/**
	 * Gets the value of the b property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getB() {
	    return b;
	}
	
	/**
	 * Sets the value of the b property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setB(String value) {
	    this.b = value;
	}
}
