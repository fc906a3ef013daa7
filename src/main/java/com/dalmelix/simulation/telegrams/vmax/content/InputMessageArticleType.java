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
 * One article of an input message: its packs as repeated Pack elements, plus attributes. Only Id
 * is marked required.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inputMessageArticleType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
    "packs"
})
public class InputMessageArticleType implements Serializable {

    private final static long serialVersionUID = 1L;
    // There is no setter. Packs are added through the list returned by getPacks.
    @XmlElement(name = "Pack", namespace = "http://ssi-schaefer.com/rowa-wwks2", required = true)
    protected List<InputMessagePackType> packs;
    @XmlAttribute(name = "Id", required = true)
    protected String id;
    @XmlAttribute(name = "Name")
    protected String name;
    @XmlAttribute(name = "DosageForm")
    protected String dosageForm;
    @XmlAttribute(name = "PackagingUnit")
    protected String packagingUnit;
    // An unsignedInt ranges from 0 to 4294967295, which exceeds int, so it is held in a Long. Null
    // means the attribute is absent and is not written.
    @XmlAttribute(name = "MaxSubItemQuantity")
    @XmlSchemaType(name = "unsignedInt")
    protected Long maxSubItemQuantity;

    /**
     * Gets the value of the packs property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the packs property.</p>
     * 
     * <p>For example, to add a new item, do as follows:</p>
     * <pre>
     *    getPacks().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link InputMessagePackType }
     * </p>
     * 
     * 
     * @return
     *     The value of the packs property.
     */
    public List<InputMessagePackType> getPacks() {
        // The list is created on first access, so callers never get null. After unmarshalling an
        // article without Pack elements, this yields an empty list.
        if (packs == null) {
            packs = new ArrayList<InputMessagePackType>();
        }
        return this.packs;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the dosageForm property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDosageForm() {
        return dosageForm;
    }

    /**
     * Sets the value of the dosageForm property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDosageForm(String value) {
        this.dosageForm = value;
    }

    /**
     * Gets the value of the packagingUnit property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPackagingUnit() {
        return packagingUnit;
    }

    /**
     * Sets the value of the packagingUnit property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPackagingUnit(String value) {
        this.packagingUnit = value;
    }

    /**
     * Gets the value of the maxSubItemQuantity property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getMaxSubItemQuantity() {
        return maxSubItemQuantity;
    }

    /**
     * Sets the value of the maxSubItemQuantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setMaxSubItemQuantity(Long value) {
        this.maxSubItemQuantity = value;
    }

}
