package com.obtedor.simulation.telegrams.jsim.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An empty propOrder leaves the child order unfixed, so length, width and height may appear in any
 * order. Unlike the other classes here, the type is named "size".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "size", propOrder = {
	
})
@XmlRootElement(name = "size")
public class Size
	implements Serializable
{
  
  // Kept at 1. Changing it makes previously serialized instances unreadable.
  private final static long serialVersionUID = 1L;
  // The dimensions are held as text with no unit or number check.
  @XmlElement(required = true)
  protected String length;
  @XmlElement(required = true)
  protected String width;
  @XmlElement(required = true)
  protected String height;

  /**
   * Gets the value of the length property.
   * 
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
	public String getLength() {
	    return length;
	}
	
	/**
	 * Sets the value of the length property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setLength(String value) {
	    this.length = value;
	}
	
	/**
	 * Gets the value of the width property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getWidth() {
	    return width;
	}
	
	/**
	 * Sets the value of the width property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setWidth(String value) {
	    this.width = value;
	}
	
	/**
	 * Gets the value of the height property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getHeight() {
	    return height;
	}
	
	/**
	 * Sets the value of the height property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setHeight(String value) {
	    this.height = value;
	}
}
