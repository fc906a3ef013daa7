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
 * <p>Java class for outputResponseType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="outputResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Details" type="outputResponseDetailsType"/>
 *         &lt;element name="Criteria" type="outputResponseCriteriaType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Source" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="Destination" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="BoxNumber" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outputResponseType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
    "details",
    "criterias"
})
public class OutputResponseType implements Serializable{

	// Java serialization compares this number. Kept at 1L, fields added later load as null or 0
	// from older streams.
	private static final long serialVersionUID = 1L;

	// Field names here must match the propOrder entries above, which fix the element order
	// Details, then Criteria.
	@XmlElement(name = "Details", namespace = "http://ssi-schaefer.com/rowa-wwks2", required = true)
    protected OutputResponseDetailsType details;
    // Each repeated Criteria element becomes one entry. The field stays null until a Criteria
    // element is read or getCriterias is called.
    @XmlElement(name = "Criteria", namespace = "http://ssi-schaefer.com/rowa-wwks2")
    protected List<OutputResponseCriteriaType> criterias;
    @XmlAttribute(name = "Id", required = true)
    protected String id;
    // unsignedInt runs to 4294967295, beyond int, hence long. A missing attribute reads as 0, the
    // same as an explicit 0.
    @XmlAttribute(name = "Source", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long source;
    @XmlAttribute(name = "Destination", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long destination;
    // Optional, so null means no BoxNumber attribute is written.
    @XmlAttribute(name = "BoxNumber")
    protected String boxNumber;

    /**
     * Gets the value of the details property.
     * 
     * @return
     *     possible object is
     *     {@link OutputResponseDetailsType }
     *     
     */
    public OutputResponseDetailsType getDetails() {
        return details;
    }

    /**
     * Sets the value of the details property.
     * 
     * @param value
     *     allowed object is
     *     {@link OutputResponseDetailsType }
     *     
     */
    public void setDetails(OutputResponseDetailsType value) {
        this.details = value;
    }

    /**
     * Gets the value of the criterias property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the criterias property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCriterias().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OutputResponseCriteriaType }
     * 
     * 
     */
    public List<OutputResponseCriteriaType> getCriterias() {
        // Lazy creation means this getter never returns null. Callers add to the returned list
        // directly, and an empty list writes no Criteria elements.
        if (criterias == null) {
            criterias = new ArrayList<>();
        }
        return this.criterias;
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
     * Gets the value of the source property.
     * 
     */
    public long getSource() {
        return source;
    }

    /**
     * Sets the value of the source property.
     * 
     */
    public void setSource(long value) {
        // No range check. Values below 0 or above 4294967295 are stored and written as given.
        this.source = value;
    }

    /**
     * Gets the value of the destination property.
     * 
     */
    public long getDestination() {
        return destination;
    }

    /**
     * Sets the value of the destination property.
     * 
     */
    public void setDestination(long value) {
        this.destination = value;
    }

    /**
     * Gets the value of the boxNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBoxNumber() {
        return boxNumber;
    }

    /**
     * Sets the value of the boxNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBoxNumber(String value) {
        this.boxNumber = value;
    }

}
