/*
 * Root element config-response holding one optional pemat child of type ResponseConfig, bound by
 * field access.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "config-response", propOrder = {
  "pemat"
})
@XmlRootElement(name = "config-response")
public class ConfigResponse implements Serializable {

  private static final long serialVersionUID = 1L;

  // The element name is taken from the field name, so renaming this field changes the XML it reads
  // and writes.
  protected ResponseConfig pemat;

  /** 
   * @return the pemat 
   */
  public ResponseConfig getPemat() {
    return pemat;
  }

  /** 
   * @param value the pemat to set 
   */
  public void setPemat(ResponseConfig value) {
    this.pemat = value;
  }

}
