package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the announce-linecontroller complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="announce-linecontroller">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}line" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-linecontroller", propOrder = { "lines" })
public class AnnounceLinecontroller implements Serializable {

  // Changing this value makes instances serialized earlier fail to deserialize.
  private final static long serialVersionUID = 1L;
  // Each line child element becomes one AnnounceLcLine, kept in document order.
  @XmlElement(name = "line")
  protected List<AnnounceLcLine> lines;

  /**
   * Gets the value of the lines property.
   * 
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
   * <CODE>set</CODE> method for the lines property.
   * 
   * <p>For example, to add a new item, do as follows:
   * 
   * <pre>
   * getLines().add(newItem);
   * </pre>
   * 
   * 
   * <p>Objects of the following type(s) are allowed in the list {@link AnnounceLcLine }
   * 
   * 
   */
  public List<AnnounceLcLine> getLines() {
    // Never returns null. The first call on an empty object creates and stores the list, so later
    // adds are kept.
    if (lines == null) {
      lines = new ArrayList<AnnounceLcLine>();
    }
    return lines;
  }
}
