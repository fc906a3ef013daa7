package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for outputResponseCriteriaType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="outputResponseCriteriaType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Label" type="outputResponseLabelType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="ArticleId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Quantity" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="SubItemQuantity" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="MinimumExpiryDate" type="{http://www.w3.org/2001/XMLSchema}date" />
 *       &lt;attribute name="BatchNumber" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="SingleBatchNumber" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="ExternalId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="PackId" type="{http://www.w3.org/2001/XMLSchema}unsignedLong" />
 *       &lt;attribute name="StockLocationId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="MachineLocation" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outputResponseCriteriaType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
    "labels"
})
public class OutputResponseCriteriaType implements Serializable{

	// Java serialization compares this number. Kept at 1L, fields added later load as null or 0
	// from older streams.
	private static final long serialVersionUID = 1L;

	// Only labels appear in propOrder because every other property is an attribute, and attributes
	// carry no order.
	@XmlElement(name = "Label", namespace = "http://ssi-schaefer.com/rowa-wwks2")
    protected List<OutputResponseLabelType> labels;
    @XmlAttribute(name = "ArticleId")
    protected String articleId;
    // unsignedInt runs to 4294967295, hence long. A missing Quantity reads as 0 unless the
    // unmarshaller validates against the schema.
    @XmlAttribute(name = "Quantity", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long quantity;
    // Optional unsignedInt is boxed so that an absent attribute stays null instead of becoming 0.
    @XmlAttribute(name = "SubItemQuantity")
    @XmlSchemaType(name = "unsignedInt")
    protected Long subItemQuantity;
    // The schema says date, but the attribute text is kept as given. No parsing or format check
    // happens here, so any date handling is up to the caller.
    @XmlAttribute(name = "MinimumExpiryDate")
    protected String minimumExpiryDate;
    @XmlAttribute(name = "BatchNumber")
    protected String batchNumber;
    // Wrapper type, so an absent attribute is null, distinct from false.
    @XmlAttribute(name = "SingleBatchNumber")
    protected Boolean singleBatchNumber;
    @XmlAttribute(name = "ExternalId")
    protected String externalId;
    // unsignedLong reaches 18446744073709551615, above Long.MAX_VALUE 9223372036854775807, so only
    // BigInteger holds the full range. Null means the attribute is absent.
    @XmlAttribute(name = "PackId")
    @XmlSchemaType(name = "unsignedLong")
    protected BigInteger packId;
    @XmlAttribute(name = "StockLocationId")
    protected String stockLocationId;
    @XmlAttribute(name = "MachineLocation")
    protected String machineLocation;

    /**
     * Gets the value of the labels property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the labels property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLabels().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OutputResponseLabelType }
     * 
     * 
     */
    public List<OutputResponseLabelType> getLabels() {
        // Lazy creation means this getter never returns null. Additions go straight into the
        // object, and an empty list writes no Label elements.
        if (labels == null) {
            labels = new ArrayList<>();
        }
        return this.labels;
    }

    /**
     * Gets the value of the articleId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArticleId() {
        return articleId;
    }

    /**
     * Sets the value of the articleId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArticleId(String value) {
        this.articleId = value;
    }

    /**
     * Gets the value of the quantity property.
     * 
     */
    public long getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     * 
     */
    public void setQuantity(long value) {
        // No range check. Values outside 0 to 4294967295 are stored and written as given.
        this.quantity = value;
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
     * Gets the value of the minimumExpiryDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMinimumExpiryDate() {
        return minimumExpiryDate;
    }

    /**
     * Sets the value of the minimumExpiryDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMinimumExpiryDate(String value) {
        this.minimumExpiryDate = value;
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
     * Gets the value of the singleBatchNumber property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSingleBatchNumber() {
        // Returns the wrapper, so using it directly in a condition throws NullPointerException
        // when SingleBatchNumber was absent. Boolean.TRUE.equals(...) treats absent as false.
        return singleBatchNumber;
    }

    /**
     * Sets the value of the singleBatchNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSingleBatchNumber(Boolean value) {
        this.singleBatchNumber = value;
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
     * Gets the value of the packId property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getPackId() {
        return packId;
    }

    /**
     * Sets the value of the packId property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setPackId(BigInteger value) {
        this.packId = value;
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
