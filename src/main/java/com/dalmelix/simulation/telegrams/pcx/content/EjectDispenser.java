package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for eject-dispenser complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="eject-dispenser"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;attribute name="box" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="order" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="from" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="dispenser" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="ordered" type="{http://www.w3.org/2001/XMLSchema}integer" /&gt;
 *       &lt;attribute name="ejected" type="{http://www.w3.org/2001/XMLSchema}integer" /&gt;
 *       &lt;attribute name="error" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "eject-dispenser")
public class EjectDispenser implements Serializable{

  /**
   * Changing this value makes instances serialised with the current one fail to deserialise.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Every attribute here is optional in the schema fragment above. A null field leaves its
   * attribute out when marshalling, and an absent attribute leaves the field null when
   * unmarshalling.
   */
  @XmlAttribute(name = "box")
  protected String box;
  @XmlAttribute(name = "order")
  protected String order;
  @XmlAttribute(name = "from")
  protected String from;
  /**
   * The field and the attribute are both named "dispenser", but this is a plain string. The
   * "dispenser" element in Eject holds a whole EjectDispenser instead.
   */
  @XmlAttribute(name = "dispenser")
  protected String dispenser;
  /**
   * ordered and ejected are xs:integer, so BigInteger with no upper bound. Compare them with
   * compareTo or equals, since == tests identity. No check ties ejected to ordered, so an ejected
   * count above ordered is accepted.
   */
  @XmlAttribute(name = "ordered")
  protected BigInteger ordered;
  @XmlAttribute(name = "ejected")
  protected BigInteger ejected;
  /**
   * Free text; null means the attribute was absent.
   */
  @XmlAttribute(name = "error")
  protected String error;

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
    // Access is FIELD, so JAXB does not call these setters; logic added to them would not run
    // during unmarshalling.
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
   * Gets the value of the dispenser property.
   * 
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getDispenser() {
    return dispenser;
  }

  /**
   * Sets the value of the dispenser property.
   * 
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
  public void setDispenser(String value) {
    this.dispenser = value;
  }

  /**
   * Gets the value of the ordered property.
   * 
   * @return
   *     possible object is
   *     {@link BigInteger }
   *     
   */
  public BigInteger getOrdered() {
    return ordered;
  }

  /**
   * Sets the value of the ordered property.
   * 
   * @param value
   *     allowed object is
   *     {@link BigInteger }
   *     
   */
  public void setOrdered(BigInteger value) {
    this.ordered = value;
  }

  /**
   * Gets the value of the ejected property.
   * 
   * @return
   *     possible object is
   *     {@link BigInteger }
   *     
   */
  public BigInteger getEjected() {
    return ejected;
  }

  /**
   * Sets the value of the ejected property.
   * 
   * @param value
   *     allowed object is
   *     {@link BigInteger }
   *     
   */
  public void setEjected(BigInteger value) {
    this.ejected = value;
  }

  /**
   * Gets the value of the error property.
   * 
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getError() {
    return error;
  }

  /**
   * Sets the value of the error property.
   * 
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
  public void setError(String value) {
    this.error = value;
  }

}
