/*
 * Binds the XML type announce-yellow-lamp, whose only data is an optional action attribute; JAXB
 * reads and writes the field directly.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-yellow-lamp")
public class AnnounceYellowLamp implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Stays null when the action attribute is missing, and a null value is left out when
   * marshalling.
   */
  @XmlAttribute(name = "action")
  protected String action;

  /** 
   * @return the action 
   */
  public String getAction() {
    return action;
  }

  /** 
   * @param value the action to set 
   */
  public void setAction(String value) {
    this.action = value;
  }

}
