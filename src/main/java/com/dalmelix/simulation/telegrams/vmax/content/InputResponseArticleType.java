/*
 * Maps one Article element of an input response to and from XML through JAXB: its Pack children
 * become a list of InputResponsePackType, and Id, Name, DosageForm, PackagingUnit and
 * MaxSubItemQuantity become attributes. Packs are reached only through getPacks, which creates the
 * list on demand, so callers add or remove packs on the returned list because there is no setter.
 */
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
 * FIELD access makes JAXB read and write the fields directly, so any logic added to the getters or
 * setters is bypassed during marshalling and unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inputResponseArticleType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
    "packs"
})
public class InputResponseArticleType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Pack", namespace = "http://ssi-schaefer.com/rowa-wwks2", required = true)
    protected List<InputResponsePackType> packs;
    @XmlAttribute(name = "Id")
    protected String id;
    @XmlAttribute(name = "Name")
    protected String name;
    @XmlAttribute(name = "DosageForm")
    protected String dosageForm;
    @XmlAttribute(name = "PackagingUnit")
    protected String packagingUnit;
    // Long rather than int because unsignedInt reaches 4294967295, past Integer.MAX_VALUE; null
    // means the attribute is absent.
    @XmlAttribute(name = "MaxSubItemQuantity")
    @XmlSchemaType(name = "unsignedInt")
    protected Long maxSubItemQuantity;

    public InputResponseArticleType() {

    }

    // Returns the live list and creates an empty one on the first call when JAXB has filled none,
    // so the result is never null and changes to it alter this article.
    public List<InputResponsePackType> getPacks() {
        if (packs == null) {
            packs = new ArrayList<InputResponsePackType>();
        }
        return this.packs;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDosageForm() {
        return dosageForm;
    }

    public void setDosageForm(String value) {
        this.dosageForm = value;
    }

    public String getPackagingUnit() {
        return packagingUnit;
    }

    public void setPackagingUnit(String value) {
        this.packagingUnit = value;
    }

    public Long getMaxSubItemQuantity() {
        return maxSubItemQuantity;
    }

    public void setMaxSubItemQuantity(Long value) {
        this.maxSubItemQuantity = value;
    }

}
