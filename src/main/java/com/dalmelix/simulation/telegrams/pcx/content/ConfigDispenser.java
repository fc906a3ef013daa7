package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Has no XmlRootElement, so it appears only nested, for example as the dispenser entries of
 * ConfigPemat.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "config-dispenser")
public class ConfigDispenser implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * All four attributes are required by the schema only; after unmarshalling, any of them may
   * still be null.
   */
  @XmlAttribute(name = "number", required = true)
  protected String number;
  /**
   * BigDecimal equality depends on scale: 1.0 and 1.00 are not equal(), though compareTo returns
   * 0.
   */
  @XmlAttribute(name = "speed", required = true)
  protected BigDecimal speed;
  /**
   * decel and length are xs:integer, hence unbounded BigInteger rather than int.
   */
  @XmlAttribute(name = "decel", required = true)
  protected BigInteger decel;
  @XmlAttribute(name = "length", required = true)
  protected BigInteger length;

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
   * @return the speed 
   */
  public BigDecimal getSpeed() {
    return speed;
  }

  /** 
   * @param value the speed to set 
   */
  public void setSpeed(BigDecimal value) {
    this.speed = value;
  }

  /** 
   * @return the decel 
   */
  public BigInteger getDecel() {
    return decel;
  }

  /** 
   * @param value the decel to set 
   */
  public void setDecel(BigInteger value) {
    this.decel = value;
  }

  /** 
   * @return the length 
   */
  public BigInteger getLength() {
    return length;
  }

  /** 
   * @param value the length to set 
   */
  public void setLength(BigInteger value) {
    this.length = value;
  }

}
