package com.obtedor.simulation.telegrams.jsim.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element keepAlive, with a single timestamp child and an optional version attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
	"timestamp"
})
@XmlRootElement(name = "keepAlive")
public class KeepAlive
	implements Serializable
{

  private final static long serialVersionUID = 1L;
  // The timestamp is stored exactly as received. Its format is not parsed or checked here.
  @XmlElement(required = true)
  protected String timestamp;
  // version is an attribute of the root element, so it is outside propOrder.
  @XmlAttribute(name = "version")
  protected String version;

  /**
   * Gets the value of the timestamp property.
   * 
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getTimestamp() {
      return timestamp;
  }

  /**
   * Sets the value of the timestamp property.
   * 
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
  public void setTimestamp(String value) {
      this.timestamp = value;
  }

  /**
   * Gets the value of the version property.
   * 
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getVersion() {
      return version;
  }

  /**
   * Sets the value of the version property.
   * 
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
  public void setVersion(String value) {
      this.version = value;
  }
}
