/*
 * One input entry of an io-change telegram, identifying a device and its current state through two
 * optional XML attributes; JAXB binds the fields directly and the accessors serve application
 * code.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "io-change-input")
public class IoChangeInput implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Null when the device attribute is absent from the input element.
   */
  @XmlAttribute(name = "device")
  protected String device;
  /**
   * The explicit name keeps the hyphenated XML spelling cur-state distinct from the Java field
   * name; null when absent.
   */
  @XmlAttribute(name = "cur-state")
  protected IoChangeCurState curState;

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

  /** 
   * @return the curState 
   */
  public IoChangeCurState getCurState() {
    return curState;
  }

  /** 
   * @param value the curState to set 
   */
  public void setCurState(IoChangeCurState value) {
    this.curState = value;
  }

}
