/*
 * Binds one Pack element of an input response: an optional nested Handling element plus attributes
 * for index, delivery and batch numbers, external id, expiry date, sub-item quantity and stock
 * location. It is the element type held in the pack list of InputResponseArticleType. Every
 * attribute field is a reference type, so each one is optional and a null value leaves that
 * attribute out of the XML.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inputResponsePackType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
    "handling"
})
public class InputResponsePackType implements Serializable {

	private static final long serialVersionUID = 1L;

	// Null when the XML has no Handling child, so callers must check it before reading its Input
	// value.
	@XmlElement(name = "Handling", namespace = "http://ssi-schaefer.com/rowa-wwks2")
    protected InputResponseHandlingType handling;
    // Long holds the full unsignedInt range up to 4294967295, which would overflow an int.
    @XmlAttribute(name = "Index")
    @XmlSchemaType(name = "unsignedInt")
    protected Long index;
    @XmlAttribute(name = "DeliveryNumber")
    protected String deliveryNumber;
    @XmlAttribute(name = "BatchNumber")
    protected String batchNumber;
    @XmlAttribute(name = "ExternalId")
    protected String externalId;
    // Kept as raw text; no date parsing or format check happens in this class, so the value passes
    // through exactly as received.
    @XmlAttribute(name = "ExpiryDate")
    protected String expiryDate;
    // Null when absent, so unboxing it into a long without a check throws NullPointerException.
    @XmlAttribute(name = "SubItemQuantity")
    @XmlSchemaType(name = "unsignedInt")
    protected Long subItemQuantity;
    @XmlAttribute(name = "StockLocationId")
    protected String stockLocationId;

    public InputResponsePackType() {

    }

    public InputResponseHandlingType getHandling() {
        return handling;
    }

    public void setHandling(InputResponseHandlingType value) {
        this.handling = value;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long value) {
        this.index = value;
    }

    public String getDeliveryNumber() {
        return deliveryNumber;
    }

    public void setDeliveryNumber(String value) {
        this.deliveryNumber = value;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String value) {
        this.batchNumber = value;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String value) {
        this.externalId = value;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String value) {
        this.expiryDate = value;
    }

    public Long getSubItemQuantity() {
        return subItemQuantity;
    }

    public void setSubItemQuantity(Long value) {
        this.subItemQuantity = value;
    }

    public String getStockLocationId() {
        return stockLocationId;
    }

    public void setStockLocationId(String value) {
        this.stockLocationId = value;
    }

}
