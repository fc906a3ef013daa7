package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the announce-order complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="announce-order">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}operations" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="tub" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="last" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="testmode" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="cancelable" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-order", propOrder = {})
public class AnnounceOrder implements Serializable {

  // Changing this value makes instances serialized earlier fail to deserialize.
  private final static long serialVersionUID = 1L;
  // An empty propOrder means child elements are not bound to a fixed order. The required flag
  // applies to schema generation only.
  @XmlElement(required = true)
  protected List<AnnounceOperations> operations;
  @XmlAttribute(name = "tub")
  protected String tub;
  // xs:integer maps to BigInteger. It is null when the attribute is absent.
  @XmlAttribute(name = "type")
  protected BigInteger type;
  // Boxed Boolean, so it stays null when the attribute is absent, and isLast can return null.
  @XmlAttribute(name = "last")
  protected Boolean last;
  @XmlAttribute(name = "testmode")
  protected BigInteger testmode;
  // Primitive boolean, so an absent attribute reads as false and cannot be told apart from an
  // explicit false.
  @XmlAttribute(name = "cancelable")
  protected boolean cancelable;

  /**
   * Gets the value of the operations property.
   * 
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
   * <CODE>set</CODE> method for the operations property.
   * 
   * <p>For example, to add a new item, do as follows:
   * 
   * <pre>
   * getOperations().add(newItem);
   * </pre>
   * 
   * 
   * <p>Objects of the following type(s) are allowed in the list {@link AnnounceOperations }
   * 
   * 
   */
  public List<AnnounceOperations> getOperations() {
    // Never returns null. The first call creates and stores the list, so adds made through it are
    // kept.
    if (operations == null) {
      operations = new ArrayList<AnnounceOperations>();
    }
    return this.operations;
  }

  /**
   * Gets the value of the tub property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getTub() {
    return tub;
  }

  /**
   * Sets the value of the tub property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setTub(String value) {
    this.tub = value;
  }

  /**
   * Gets the value of the type property.
   * 
   * @return possible object is {@link BigInteger }
   * 
   */
  public BigInteger getType() {
    return type;
  }

  /**
   * Sets the value of the type property.
   * 
   * @param value allowed object is {@link BigInteger }
   * 
   */
  public void setType(BigInteger value) {
    this.type = value;
  }

  /**
   * Gets the value of the last property.
   * 
   * @return possible object is {@link Boolean }
   * 
   */
  public Boolean isLast() {
    // May return null. Unboxing it directly throws a NullPointerException when the attribute was
    // absent.
    return last;
  }

  /**
   * Sets the value of the last property.
   * 
   * @param value allowed object is {@link Boolean }
   * 
   */
  public void setLast(Boolean value) {
    this.last = value;
  }

  /**
   * Gets the value of the testmode property.
   * 
   * @return possible object is {@link BigInteger }
   * 
   */
  public BigInteger getTestmode() {
    return testmode;
  }

  /**
   * Sets the value of the testmode property.
   * 
   * @param value allowed object is {@link BigInteger }
   * 
   */
  public void setTestmode(BigInteger value) {
    this.testmode = value;
  }

  /**
   * Gets the value of the cancelable property.
   * 
   */
  public boolean isCancelable() {
    return cancelable;
  }

  /**
   * Sets the value of the cancelable property.
   * 
   */
  public void setCancelable( boolean value) {
    this.cancelable = value;
  }
}
