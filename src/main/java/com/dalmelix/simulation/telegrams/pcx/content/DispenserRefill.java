package com.dalmelix.simulation.telegrams.pcx.content;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Has no XmlRootElement, so it is marshalled only as a child of another type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dispenser-refill")
public class DispenserRefill {

  /**
   * Required by the schema only; it may be null after unmarshalling.
   */
  @XmlAttribute(name = "number", required = true)
  protected String number;
  /**
   * Boolean keeps absence distinct from false; unbox only after a null check.
   */
  @XmlAttribute(name = "active")
  protected Boolean active;
  @XmlAttribute(name = "error")
  protected String error;
  /**
   * xs:unsignedByte spans 0 to 255, beyond byte's -128 to 127, hence Short. Nothing here limits
   * the value, so 300 would be written as is, outside the schema's range.
   */
  @XmlAttribute(name = "r")
  @XmlSchemaType(name = "unsignedByte")
  protected Short r;
  /**
   * The same 0 to 255 range applies to b and g.
   */
  @XmlAttribute(name = "b")
  @XmlSchemaType(name = "unsignedByte")
  protected Short b;
  @XmlAttribute(name = "g")
  @XmlSchemaType(name = "unsignedByte")
  protected Short g;

  /** 
   * @return the number 
   */
  public String getNumber() {
    return number;
  }

  /** 
   * @param value the number to set 
   */
  public void setNumber(String value) {
    this.number = value;
  }

  /** 
   * @return the active 
   */
  public Boolean isActive() {
    return active;
  }

  /** 
   * @param value the active to set 
   */
  public void setActive(Boolean value) {
    this.active = value;
  }

  /** 
   * @return the error 
   */
  public String getError() {
    return error;
  }

  /** 
   * @param value the error to set 
   */
  public void setError(String value) {
    this.error = value;
  }

  /** 
   * @return the r 
   */
  public Short getR() {
    return r;
  }

  /** 
   * @param value the r to set 
   */
  public void setR(Short value) {
    this.r = value;
  }

  /** 
   * @return the b 
   */
  public Short getB() {
    return b;
  }

  /** 
   * @param value the b to set 
   */
  public void setB(Short value) {
    this.b = value;
  }

  /** 
   * @return the g 
   */
  public Short getG() {
    return g;
  }

  /** 
   * @param value the g to set 
   */
  public void setG(Short value) {
    this.g = value;
  }

}
