package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Schema type "lc-blank-lc". propOrder uses the field name "lines", while each entry appears as a
 * "line" element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "lc-blank-lc", propOrder = {
  "lines"
})
public class LcBlankLc implements Serializable {

  private static final long serialVersionUID = 1L;

  // Not marked required, so zero lines are allowed and the lc marshals as an empty element.
  @XmlElement(name = "line")
  protected List<LcBlankLine> lines;

  /** 
   * Gets the value of the line property.
   * 
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the line property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getLines().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link LcBlankLine }
   * 
   * 
   * @return
   *     The value of the line property.
   */
  public List<LcBlankLine> getLines() {
    // Never null; there is no setter, so change the returned list in place.
    if (lines == null) {
      lines = new ArrayList<LcBlankLine>();
    }
    return this.lines;
  }

}
