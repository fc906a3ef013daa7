package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Has no propOrder; with one element field, output order among elements is not in question. "nr"
 * is an attribute, and the children are repeated "entry" elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "line-controller-line")
public class LineControllerLine implements Serializable {

  private static final long serialVersionUID = 1L;

  @XmlAttribute(name = "nr")
  protected String nr;
  /**
   * The field is "entries" but each element is named "entry"; zero entries are allowed.
   */
  @XmlElement(name = "entry")
  protected List<LcLineEntry> entries;

  /** 
   * Gets the value of the entry property.
   * 
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the entry property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getEntries().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link LcLineEntry }
   * 
   * 
   * @return
   *     The value of the entry property.
   */
  public List<LcLineEntry> getEntries() {
    // Never returns null; items go in through getEntries().add because there is no setter.
    if (entries == null) {
      entries = new ArrayList<LcLineEntry>();
    }
    return this.entries;
  }

  /** 
   * @return the nr 
   */
  public String getNr() {
    return nr;
  }

  /** 
   * @param value the nr to set 
   */
  public void setNr(String value) {
    this.nr = value;
  }

}
