/*
 * Root element eject of XML type type-eject, with optional dispenser (EjectDispenser) and pemat
 * (ResponsePemat) children written in that order per propOrder; JAXB fills the fields directly.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "type-eject", propOrder = {
  "dispenser",
  "pemat"
})
@XmlRootElement(name = "eject")
public class Eject implements Serializable {

  private static final long serialVersionUID = 1L;

  // Child element named dispenser after the field; null when the element is absent.
  protected EjectDispenser dispenser;
  // Child element named pemat after the field; null when absent.
  protected ResponsePemat pemat;

  /** 
   * @return the dispenser 
   */
  public EjectDispenser getDispenser() {
    return dispenser;
  }

  /** 
   * @param value the dispenser to set 
   */
  public void setDispenser(EjectDispenser value) {
    this.dispenser = value;
  }

  /** 
   * @return the pemat 
   */
  public ResponsePemat getPemat() {
    return pemat;
  }

  /** 
   * @param value the pemat to set 
   */
  public void setPemat(ResponsePemat value) {
    this.pemat = value;
  }


}
