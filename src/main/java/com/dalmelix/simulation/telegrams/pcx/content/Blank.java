/*
 * Root element blank of XML type lc-blank, wrapping a single lc child that maps to LcBlankLc; JAXB
 * reads and writes the field directly, so the accessors are for application code.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lc-blank", propOrder = {
  "lc"
})
@XmlRootElement(name = "blank")
public class Blank implements Serializable {

  private static final long serialVersionUID = 1L;

  // Without schema validation, a blank element lacking lc still unmarshals and leaves this field
  // null; the required flag only shapes the generated schema.
  @XmlElement(required = true)
  protected LcBlankLc lc;

  /** 
   * @return the lc 
   */
  public LcBlankLc getLc() {
    return lc;
  }

  /** 
   * @param value the lc to set 
   */
  public void setLc(LcBlankLc value) {
    this.lc = value;
  }


}
