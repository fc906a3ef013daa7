package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * No root element. "flags" is the only child element; "name" is an attribute and so stays out of
 * propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "label-name", propOrder = {
  "flags"
})
public class LabelName implements Serializable {

  private static final long serialVersionUID = 1L;

  // Optional; null omits the flags element.
  protected ResponseFlags flags;
  @XmlAttribute(name = "name")
  protected String name;

  /** 
   * @return the flags 
   */
  public ResponseFlags getFlags() {
    return flags;
  }

  /** 
   * @param value the flags to set 
   */
  public void setFlags(ResponseFlags value) {
    this.flags = value;
  }

  /** 
   * @return the name 
   */
  public String getName() {
    return name;
  }

  /** 
   * @param value the name to set 
   */
  public void setName(String value) {
    this.name = value;
  }

}
