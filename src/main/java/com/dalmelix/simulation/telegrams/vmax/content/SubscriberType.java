package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for subscriberType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "subscriberType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
        "capabilities"
})
public class SubscriberType implements Serializable {

  // Kept at 1; changing it makes previously serialized instances fail to deserialize.
  private static final long serialVersionUID = 1L;
  // Optional, unlike the articles list of a stock info response. A never-touched list and an empty
  // list both marshal as no Capability elements.
  @XmlElement(name = "Capability", namespace = "http://ssi-schaefer.com/rowa-wwks2")
  protected List<CapabilityType> capabilities;
  // This is a primitive long, so an unset Id is 0 and is still written on marshal. The wider type
  // is needed to hold the unsigned int range up to 4294967295.
  @XmlAttribute(name = "Id", required = true)
  @XmlSchemaType(name = "unsignedInt")
  protected long id;
  // Type, Manufacturer, ProductInfo and VersionInfo are marked required, yet their setters accept
  // null. Null values are simply left out on marshal.
  @XmlAttribute(name = "Type", required = true)
  protected SenderTypeEnumeration type;
  @XmlAttribute(name = "Manufacturer", required = true)
  protected String manufacturer;
  @XmlAttribute(name = "ProductInfo", required = true)
  protected String productInfo;
  @XmlAttribute(name = "VersionInfo", required = true)
  protected String versionInfo;
  // Optional; a null value leaves the attribute out.
  @XmlAttribute(name = "TenantId")
  protected String tenantId;

  /**
   * Gets the value of the capabilities property.
   * <p>
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the capabilities property.
   * <p>
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getCapabilities().add(newItem);
   * </pre>
   *
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link CapabilityType }
   */
  public List<CapabilityType> getCapabilities() {
    // The list is created lazily and handed out live. Adding to the returned list changes what
    // gets marshalled, and repeated calls return the same instance.
    if (capabilities == null) {
      capabilities = new ArrayList<>();
    }
    return this.capabilities;
  }

  /**
   * Gets the value of the id property.
   *
   */
  public long getId() {
    return id;
  }

  /**
   * Sets the value of the id property.
   *
   */
  public void setId(long value) {
    this.id = value;
  }

  /**
   * Gets the value of the type property.
   *
   * @return
   *     possible object is
   *     {@link SenderTypeEnumeration }
   *
   */
  public SenderTypeEnumeration getType() {
    return type;
  }

  /**
   * Sets the value of the type property.
   *
   * @param value
   *     allowed object is
   *     {@link SenderTypeEnumeration }
   *
   */
  public void setType(SenderTypeEnumeration value) {
    this.type = value;
  }

  /**
   * Gets the value of the manufacturer property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getManufacturer() {
    return manufacturer;
  }

  /**
   * Sets the value of the manufacturer property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setManufacturer(String value) {
    this.manufacturer = value;
  }

  /**
   * Gets the value of the productInfo property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getProductInfo() {
    return productInfo;
  }

  /**
   * Sets the value of the productInfo property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setProductInfo(String value) {
    this.productInfo = value;
  }

  /**
   * Gets the value of the versionInfo property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getVersionInfo() {
    return versionInfo;
  }

  /**
   * Sets the value of the versionInfo property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setVersionInfo(String value) {
    this.versionInfo = value;
  }

  /**
   * Gets the value of the tenantId property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getTenantId() {
    return tenantId;
  }

  /**
   * Sets the value of the tenantId property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setTenantId(String value) {
    this.tenantId = value;
  }

}
