package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Three optional string attributes, kept as raw text with no parsing or format check; a null field
 * is omitted. Access is FIELD, so JAXB does not use the accessors below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lc-blank-line")
public class LcBlankLine implements Serializable {

  private static final long serialVersionUID = 1L;

  @XmlAttribute(name = "nr")
  protected String nr;
  @XmlAttribute(name = "addr")
  protected String addr;
  @XmlAttribute(name = "id")
  protected String id;

  /** 
   * @return the nr 
   */
  public String getNr() {
    return nr;
  }

  /** 
   * @param value the nr to set 
   */
  public void setNr(String value) {
    this.nr = value;
  }

  /** 
   * @return the addr 
   */
  public String getAddr() {
    return addr;
  }

  /** 
   * @param value the addr to set 
   */
  public void setAddr(String value) {
    this.addr = value;
  }

  /** 
   * @return the id 
   */
  public String getId() {
    return id;
  }

  /** 
   * @param value the id to set 
   */
  public void setId(String value) {
    this.id = value;
  }

}
