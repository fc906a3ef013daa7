package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder names the Java field "inputs", not the XML element "input"; renaming the field
 * requires updating it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "io-change", propOrder = {
  "inputs"
})
@XmlRootElement(name = "io-change")
public class IoChange implements Serializable {

  private static final long serialVersionUID = 1L;

  // The schema demands at least one input, but nothing here enforces it; an empty list writes no
  // input elements at all.
  @XmlElement(name = "input", required = true)
  protected List<IoChangeInput> inputs;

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
   * {@link IoChangeInput }
   * 
   * 
   * @return
   *     The value of the input property.
   */
  public List<IoChangeInput> getInputs() {
    // Created lazily, so callers never see null.
    if (inputs == null) {
      inputs = new ArrayList<IoChangeInput>();
    }
    return this.inputs;
  }

}
