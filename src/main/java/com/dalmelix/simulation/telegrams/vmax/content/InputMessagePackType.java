package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * One pack of an input message. Handling is the only child element; every other property is an XML
 * attribute, and Id is the only required one.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inputMessagePackType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
    "handling"
})
public class InputMessagePackType implements Serializable {

    private final static long serialVersionUID = 1L;
    // Optional. A null value omits the Handling element entirely.
    @XmlElement(name = "Handling", namespace = "http://ssi-schaefer.com/rowa-wwks2")
    protected InputMessageHandlingType handling;
    // An unsignedInt ranges from 0 to 4294967295 and overflows int, hence Long. Null means the
    // attribute was absent.
    @XmlAttribute(name = "Index")
    @XmlSchemaType(name = "unsignedInt")
    protected Long index;
    // An unsignedLong reaches 18446744073709551615, beyond long, so BigInteger holds it. Keeping
    // the value non-negative is up to the caller.
    @XmlAttribute(name = "Id", required = true)
    @XmlSchemaType(name = "unsignedLong")
    protected BigInteger id;
    @XmlAttribute(name = "DeliveryNumber")
    protected String deliveryNumber;
    @XmlAttribute(name = "BatchNumber")
    protected String batchNumber;
    @XmlAttribute(name = "ExternalId")
    protected String externalId;
    // ExpiryDate and StockInDate are plain strings. No date format is parsed or checked here, so
    // the text goes out exactly as set.
    @XmlAttribute(name = "ExpiryDate")
    protected String expiryDate;
    @XmlAttribute(name = "StockInDate")
    protected String stockInDate;
    @XmlAttribute(name = "ScanCode")
    protected String scanCode;
    // SubItemQuantity, Depth, Width and Height follow the same unsignedInt-in-Long rule as Index.
    // Null omits the attribute.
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
    // Shape and State are written as their @XmlEnumValue text, not as the Java constant names.
    @XmlAttribute(name = "Shape")
    protected ShapeEnumeration shape;
    // State reuses AvailabilityEnumeration, so the only values are Available and NotAvailable.
    @XmlAttribute(name = "State")
    protected AvailabilityEnumeration state;
    @XmlAttribute(name = "StockLocationId")
    protected String stockLocationId;
    @XmlAttribute(name = "MachineLocation")
    protected String machineLocation;

    /**
     * Gets the value of the handling property.
     * 
     * @return
     *     possible object is
     *     {@link InputMessageHandlingType }
     *     
     */
    public InputMessageHandlingType getHandling() {
        return handling;
    }

    /**
     * Sets the value of the handling property.
     * 
     * @param value
     *     allowed object is
     *     {@link InputMessageHandlingType }
     *     
     */
    public void setHandling(InputMessageHandlingType value) {
        this.handling = value;
    }

    /**
     * Gets the value of the index property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getIndex() {
        return index;
    }

    /**
     * Sets the value of the index property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setIndex(Long value) {
        // Any Long is accepted here. Values below 0 or above 4294967295 fall outside the schema's
        // unsignedInt range.
        this.index = value;
    }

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
        // The setter accepts any BigInteger, including negatives, which the unsignedLong type does
        // not allow.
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
