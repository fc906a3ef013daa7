/*
 * Root element config of XML type lc-config, carrying a required lc child of type LineController
 * followed by an optional pemat child of type ConfigPemat; propOrder fixes that order when
 * marshalling.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lc-config", propOrder = {
  "lc",
  "pemat"
})
@XmlRootElement(name = "config")
public class Config implements Serializable {

  private static final long serialVersionUID = 1L;

  // A missing lc element is not rejected unless a schema is applied; the field simply stays null.
  @XmlElement(required = true)
  protected LineController lc;
  // Unannotated, so under field access it binds as a child element named pemat; null when absent.
  protected ConfigPemat pemat;

  /** 
   * @return the lc 
   */
  public LineController getLc() {
    return lc;
  }

  /** 
   * @param value the lc to set 
   */
  public void setLc(LineController value) {
    this.lc = value;
  }

  /** 
   * @return the pemat 
   */
  public ConfigPemat getPemat() {
    return pemat;
  }

  /** 
   * @param value the pemat to set 
   */
  public void setPemat(ConfigPemat value) {
    this.pemat = value;
  }

}
