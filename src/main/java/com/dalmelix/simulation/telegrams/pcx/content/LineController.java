package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the output order: all serial elements, then all input elements, then all line
 * elements. The names in it are field names, not element names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "line-controller", propOrder = {
  "serials",
  "inputs",
  "lines"
})
public class LineController implements Serializable {

  private static final long serialVersionUID = 1L;

  // serials and inputs share the element type LineControllerDevice. Only the element name,
  // "serial" or "input", decides which list an entry lands in on unmarshal.
  @XmlElement(name = "serial")
  protected List<LineControllerDevice> serials;
  @XmlElement(name = "input")
  protected List<LineControllerDevice> inputs;
  // Each list keeps document order. The order between lists is lost, so interleaved serial and
  // input elements are regrouped when marshalled again.
  @XmlElement(name = "line")
  protected List<LineControllerLine> lines;

  /** 
   * Gets the value of the serial property.
   * 
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the serial property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getSerials().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link LineControllerDevice }
   * 
   * 
   * @return
   *     The value of the serial property.
   */
  public List<LineControllerDevice> getSerials() {
    // Never null; each list is created on first access. There is no setter, so replace contents
    // through the returned list.
    if (serials == null) {
      serials = new ArrayList<LineControllerDevice>();
    }
    return this.serials;
  }

  /** 
   * Gets the value of the input property.
   * 
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the input property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getInputs().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link LineControllerDevice }
   * 
   * 
   * @return
   *     The value of the input property.
   */
  public List<LineControllerDevice> getInputs() {
    if (inputs == null) {
      inputs = new ArrayList<LineControllerDevice>();
    }
    return this.inputs;
  }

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
   * {@link LineControllerLine }
   * 
   * 
   * @return
   *     The value of the line property.
   */
  public List<LineControllerLine> getLines() {
    if (lines == null) {
      lines = new ArrayList<LineControllerLine>();
    }
    return this.lines;
  }

}
