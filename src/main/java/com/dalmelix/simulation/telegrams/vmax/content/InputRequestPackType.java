package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * One pack of an input request. ScanCode is the only required attribute; the others may be null
 * and are then left out of the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inputRequestPackType", namespace = "http://ssi-schaefer.com/rowa-wwks2")
public class InputRequestPackType implements Serializable {

    private final static long serialVersionUID = 1L;
    /**
     * An unsignedInt ranges from 0 to 4294967295, which exceeds int, hence Long. SubItemQuantity
     * below follows the same rule.
     */
    @XmlAttribute(name = "Index")
    @XmlSchemaType(name = "unsignedInt")
    protected Long index;
    /**
     * Required by the schema, but the setter accepts null. Set it before the request is
     * marshalled.
     */
    @XmlAttribute(name = "ScanCode", required = true)
    protected String scanCode;
    @XmlAttribute(name = "DeliveryNumber")
    protected String deliveryNumber;
    @XmlAttribute(name = "BatchNumber")
    protected String batchNumber;
    @XmlAttribute(name = "ExternalId")
    protected String externalId;
    /**
     * The expiry date is kept as a raw string. No format is checked here.
     */
    @XmlAttribute(name = "ExpiryDate")
    protected String expiryDate;
    @XmlAttribute(name = "SubItemQuantity")
    @XmlSchemaType(name = "unsignedInt")
    protected Long subItemQuantity;
    @XmlAttribute(name = "StockLocationId")
    protected String stockLocationId;
    @XmlAttribute(name = "MachineLocation")
    protected String machineLocation;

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
        // Any Long is accepted. Values outside 0 to 4294967295 do not fit the schema's unsignedInt
        // type.
        this.index = value;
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
