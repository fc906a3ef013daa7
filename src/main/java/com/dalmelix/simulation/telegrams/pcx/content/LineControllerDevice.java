/*
 * Holds one device attribute; LineController uses this type for both its serial and input lists.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "line-controller-device")
public class LineControllerDevice implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Null when the element carries no device attribute; a null value is omitted on marshal.
   */
  @XmlAttribute(name = "device")
  protected String device;

  /** 
   * @return the device 
   */
  public String getDevice() {
    return device;
  }

  /** 
   * @param value the device to set 
   */
  public void setDevice(String value) {
    this.device = value;
  }

}
