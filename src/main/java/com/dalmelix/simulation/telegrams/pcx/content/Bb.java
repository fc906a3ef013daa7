package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element "bb". propOrder lists only "flags" because from, box and order are attributes, and
 * propOrder may name elements only.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bb", propOrder = {
  "flags"
})
@XmlRootElement(name = "bb")
public class Bb implements Serializable {

  // Changing this value stops deserialisation of instances serialised under the current one.
  private static final long serialVersionUID = 1L;

  // Mapped as the child element "flags"; it is omitted when null.
  protected ResponseFlags flags;
  @XmlAttribute(name = "from")
  protected String from;
  @XmlAttribute(name = "box")
  protected String box;
  @XmlAttribute(name = "order")
  protected String order;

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
   * @return the from 
   */
  public String getFrom() {
    return from;
  }

  /** 
   * @param value the from to set 
   */
  public void setFrom(String value) {
    this.from = value;
  }

  /** 
   * @return the box 
   */
  public String getBox() {
    return box;
  }

  /** 
   * @param value the box to set 
   */
  public void setBox(String value) {
    this.box = value;
  }

  /** 
   * @return the order 
   */
  public String getOrder() {
    return order;
  }

  /** 
   * @param value the order to set 
   */
  public void setOrder(String value) {
    this.order = value;
  }

}
