package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for stockInfoResponsePackType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stockInfoResponsePackType", namespace = "http://ssi-schaefer.com/rowa-wwks2")
public class StockInfoResponsePackType implements Serializable {

  /**
   * Kept at 1; changing it makes previously serialized instances fail to deserialize. Adding or
   * removing fields alone keeps the serialized form readable.
   */
  private static final long serialVersionUID = 1L;
  /**
   * An unsigned long runs up to 18446744073709551615, past Long.MAX_VALUE (9223372036854775807),
   * so the value needs a BigInteger. The attribute is marked required, but neither the setter nor
   * marshalling rejects null. A null id just leaves the attribute out, and a negative value is not
   * refused either.
   */
  @XmlAttribute(name = "Id", required = true)
  @XmlSchemaType(name = "unsignedLong")
  protected BigInteger id;
  @XmlAttribute(name = "DeliveryNumber")
  protected String deliveryNumber;
  @XmlAttribute(name = "BatchNumber")
  protected String batchNumber;
  @XmlAttribute(name = "ExternalId")
  protected String externalId;
  /**
   * Expiry and stock-in dates are kept as raw strings, so no format or range check happens on read
   * or write. Callers have to parse them.
   */
  @XmlAttribute(name = "ExpiryDate")
  protected String expiryDate;
  @XmlAttribute(name = "StockInDate")
  protected String stockInDate;
  @XmlAttribute(name = "ScanCode")
  protected String scanCode;
  /**
   * An unsigned int reaches 4294967295, beyond int's range, so the value sits in a Long. It is
   * boxed so that a missing attribute reads as null rather than 0. Depth, Width and Height follow
   * the same rule, and negative values are not rejected.
   */
  @XmlAttribute(name = "SubItemQuantity")
  @XmlSchemaType(name = "unsignedInt")
  protected Long subItemQuantity;
  @XmlAttribute(name = "Depth")
  @XmlSchemaType(name = "unsignedInt")
  protected Long depth;
  @XmlAttribute(name = "Width")
  @XmlSchemaType(name = "unsignedInt")
  protected Long width;
  @XmlAttribute(name = "Height")
  @XmlSchemaType(name = "unsignedInt")
  protected Long height;
  /**
   * Shape and State are null when the attribute is absent. Switching on a null enum throws
   * NullPointerException, so check them first.
   */
  @XmlAttribute(name = "Shape")
  protected ShapeEnumeration shape;
  @XmlAttribute(name = "State")
  protected AvailabilityEnumeration state;
  /**
   * Boxed, so an absent attribute means null, not false.
   */
  @XmlAttribute(name = "IsInFridge")
  protected Boolean isInFridge;
  @XmlAttribute(name = "StockLocationId")
  protected String stockLocationId;
  @XmlAttribute(name = "MachineLocation")
  protected String machineLocation;

  /**
   * Gets the value of the id property.
   *
   * @return
   *     possible object is
   *     {@link BigInteger }
   *
   */
  public BigInteger getId() {
    return id;
  }

  /**
   * Sets the value of the id property.
   *
   * @param value
   *     allowed object is
   *     {@link BigInteger }
   *
   */
  public void setId(BigInteger value) {
    this.id = value;
  }

  /**
   * Gets the value of the deliveryNumber property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getDeliveryNumber() {
    return deliveryNumber;
  }

  /**
   * Sets the value of the deliveryNumber property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setDeliveryNumber(String value) {
    this.deliveryNumber = value;
  }

  /**
   * Gets the value of the batchNumber property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getBatchNumber() {
    return batchNumber;
  }

  /**
   * Sets the value of the batchNumber property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setBatchNumber(String value) {
    this.batchNumber = value;
  }

  /**
   * Gets the value of the externalId property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getExternalId() {
    return externalId;
  }

  /**
   * Sets the value of the externalId property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setExternalId(String value) {
    this.externalId = value;
  }

  /**
   * Gets the value of the expiryDate property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getExpiryDate() {
    return expiryDate;
  }

  /**
   * Sets the value of the expiryDate property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setExpiryDate(String value) {
    this.expiryDate = value;
  }

  /**
   * Gets the value of the stockInDate property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getStockInDate() {
    return stockInDate;
  }

  /**
   * Sets the value of the stockInDate property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setStockInDate(String value) {
    this.stockInDate = value;
  }

  /**
   * Gets the value of the scanCode property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getScanCode() {
    return scanCode;
  }

  /**
   * Sets the value of the scanCode property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setScanCode(String value) {
    this.scanCode = value;
  }

  /**
   * Gets the value of the subItemQuantity property.
   *
   * @return
   *     possible object is
   *     {@link Long }
   *
   */
  public Long getSubItemQuantity() {
    return subItemQuantity;
  }

  /**
   * Sets the value of the subItemQuantity property.
   *
   * @param value
   *     allowed object is
   *     {@link Long }
   *
   */
  public void setSubItemQuantity(Long value) {
    this.subItemQuantity = value;
  }

  /**
   * Gets the value of the depth property.
   *
   * @return
   *     possible object is
   *     {@link Long }
   *
   */
  public Long getDepth() {
    return depth;
  }

  /**
   * Sets the value of the depth property.
   *
   * @param value
   *     allowed object is
   *     {@link Long }
   *
   */
  public void setDepth(Long value) {
    this.depth = value;
  }

  /**
   * Gets the value of the width property.
   *
   * @return
   *     possible object is
   *     {@link Long }
   *
   */
  public Long getWidth() {
    return width;
  }

  /**
   * Sets the value of the width property.
   *
   * @param value
   *     allowed object is
   *     {@link Long }
   *
   */
  public void setWidth(Long value) {
    this.width = value;
  }

  /**
   * Gets the value of the height property.
   *
   * @return
   *     possible object is
   *     {@link Long }
   *
   */
  public Long getHeight() {
    return height;
  }

  /**
   * Sets the value of the height property.
   *
   * @param value
   *     allowed object is
   *     {@link Long }
   *
   */
  public void setHeight(Long value) {
    this.height = value;
  }

  /**
   * Gets the value of the shape property.
   *
   * @return
   *     possible object is
   *     {@link ShapeEnumeration }
   *
   */
  public ShapeEnumeration getShape() {
    return shape;
  }

  /**
   * Sets the value of the shape property.
   *
   * @param value
   *     allowed object is
   *     {@link ShapeEnumeration }
   *
   */
  public void setShape(ShapeEnumeration value) {
    this.shape = value;
  }

  /**
   * Gets the value of the state property.
   *
   * @return
   *     possible object is
   *     {@link AvailabilityEnumeration }
   *
   */
  public AvailabilityEnumeration getState() {
    return state;
  }

  /**
   * Sets the value of the state property.
   *
   * @param value
   *     allowed object is
   *     {@link AvailabilityEnumeration }
   *
   */
  public void setState(AvailabilityEnumeration value) {
    this.state = value;
  }

  /**
   * Gets the value of the isInFridge property.
   *
   * @return
   *     possible object is
   *     {@link Boolean }
   *
   */
  public Boolean isIsInFridge() {
    // Returns the boxed value. Using it directly in a condition unboxes it and throws
    // NullPointerException when the attribute was missing.
    return isInFridge;
  }

  /**
   * Sets the value of the isInFridge property.
   *
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *
   */
  public void setIsInFridge(Boolean value) {
    this.isInFridge = value;
  }

  /**
   * Gets the value of the stockLocationId property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getStockLocationId() {
    return stockLocationId;
  }

  /**
   * Sets the value of the stockLocationId property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setStockLocationId(String value) {
    this.stockLocationId = value;
  }

  /**
   * Gets the value of the machineLocation property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *
   */
  public String getMachineLocation() {
    return machineLocation;
  }

  /**
   * Sets the value of the machineLocation property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *
   */
  public void setMachineLocation(String value) {
    this.machineLocation = value;
  }

}
