/*
 * Binds one Pack element inside an output-message article, carrying only attributes that describe
 * the pack's identity, batch and dates, size and shape, and where it is delivered. Each attribute
 * maps to one field and one getter and setter pair with no validation or derived values, so what
 * is set is exactly what is written. The numeric schema types decide the Java types: unsignedLong
 * uses BigInteger, optional unsignedInt uses Long, and the required OutputDestination uses
 * primitive long.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outputMessagePackType", namespace = "http://ssi-schaefer.com/rowa-wwks2")
public class OutputMessagePackType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * BigInteger because unsignedLong reaches 18446744073709551615, beyond the Long.MAX_VALUE of
	 * 9223372036854775807, so a long could not hold the upper ids; null until set even though
	 * marked required.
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
     * ExpiryDate and StockInDate are plain strings, so no date format is enforced or converted
     * here and the text passes through as received.
     */
    @XmlAttribute(name = "ExpiryDate")
    protected String expiryDate;
    @XmlAttribute(name = "StockInDate")
    protected String stockInDate;
    @XmlAttribute(name = "ScanCode")
    protected String scanCode;
    /**
     * SubItemQuantity, Depth, Width and Height are optional Long values that can exceed
     * Integer.MAX_VALUE under unsignedInt; null means the attribute is absent, and unboxing null
     * throws NullPointerException.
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
     * ShapeEnumeration is held by reference, so null leaves Shape out of the XML.
     */
    @XmlAttribute(name = "Shape")
    protected ShapeEnumeration shape;
    /**
     * Boxed Boolean with three states: true, false, or null when IsInFridge is absent.
     */
    @XmlAttribute(name = "IsInFridge")
    protected Boolean isInFridge;
    @XmlAttribute(name = "BoxNumber")
    protected String boxNumber;
    /**
     * The only primitive instance field: it defaults to 0 when never set and is always written,
     * unlike the nullable attributes around it.
     */
    @XmlAttribute(name = "OutputDestination", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long outputDestination;
    @XmlAttribute(name = "OutputPoint")
    @XmlSchemaType(name = "unsignedInt")
    protected Long outputPoint;
    /**
     * Holds one of the three LabelStatusEnumeration constants or null, and is written as the
     * constant's text, such as NOT_LABELLED as NotLabelled.
     */
    @XmlAttribute(name = "LabelStatus")
    protected LabelStatusEnumeration labelStatus;
    @XmlAttribute(name = "StockLocationId")
    protected String stockLocationId;
    @XmlAttribute(name = "MachineLocation")
    protected String machineLocation;

    public OutputMessagePackType() {

    }

    public BigInteger getId() {
        return id;
    }

    public void setId(BigInteger value) {
        this.id = value;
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

    public String getStockInDate() {
        return stockInDate;
    }

    public void setStockInDate(String value) {
        this.stockInDate = value;
    }

    public String getScanCode() {
        return scanCode;
    }

    public void setScanCode(String value) {
        this.scanCode = value;
    }

    public Long getSubItemQuantity() {
        return subItemQuantity;
    }

    public void setSubItemQuantity(Long value) {
        this.subItemQuantity = value;
    }

    public Long getDepth() {
        return depth;
    }

    public void setDepth(Long value) {
        this.depth = value;
    }

    public Long getWidth() {
        return width;
    }

    public void setWidth(Long value) {
        this.width = value;
    }

    public Long getHeight() {
        return height;
    }

    public void setHeight(Long value) {
        this.height = value;
    }

    public ShapeEnumeration getShape() {
        return shape;
    }

    public void setShape(ShapeEnumeration value) {
        this.shape = value;
    }

    /**
     * Returns the boxed value directly, so callers must handle null before using it in a
     * condition.
     */
    public Boolean isIsInFridge() {
        return isInFridge;
    }

    public void setIsInFridge(Boolean value) {
        this.isInFridge = value;
    }

    public String getBoxNumber() {
        return boxNumber;
    }

    public void setBoxNumber(String value) {
        this.boxNumber = value;
    }

    public long getOutputDestination() {
        return outputDestination;
    }

    public void setOutputDestination(long value) {
        this.outputDestination = value;
    }

    public Long getOutputPoint() {
        return outputPoint;
    }

    public void setOutputPoint(Long value) {
        this.outputPoint = value;
    }

    public LabelStatusEnumeration getLabelStatus() {
        return labelStatus;
    }

    public void setLabelStatus(LabelStatusEnumeration value) {
        this.labelStatus = value;
    }

    public String getStockLocationId() {
        return stockLocationId;
    }

    public void setStockLocationId(String value) {
        this.stockLocationId = value;
    }

    public String getMachineLocation() {
        return machineLocation;
    }

    public void setMachineLocation(String value) {
        this.machineLocation = value;
    }

}
