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
 * <p>Java class for outputMessageType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="outputMessageType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Details" type="outputMessageDetailsType"/>
 *         &lt;element name="Article" type="outputMessageArticleType" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="Box" type="outputMessageBoxType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Source" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *       &lt;attribute name="Destination" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outputMessageType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
    "details",
    "articles",
    "boxes"
})
public class OutputMessageType implements Serializable{

	// Java serialization compares this number. Kept at 1L across field changes, added fields load
	// as null or 0 from older streams, and a changed field type fails at read time.
	private static final long serialVersionUID = 1L;

	// With field access, JAXB binds these fields directly. The names here must match the propOrder
	// entries above, which fix the element order Details, Article, Box. Attributes are unordered
	// and so are not listed.
	@XmlElement(name = "Details", namespace = "http://ssi-schaefer.com/rowa-wwks2", required = true)
    protected OutputMessageDetailsType details;
    // Each repeated Article element becomes one entry. The field stays null until an Article is
    // read or getArticles is called.
    @XmlElement(name = "Article", namespace = "http://ssi-schaefer.com/rowa-wwks2")
    protected List<OutputMessageArticleType> articles;
    @XmlElement(name = "Box", namespace = "http://ssi-schaefer.com/rowa-wwks2")
    protected List<OutputMessageBoxType> boxes;
    // Without a schema set on the unmarshaller, this is not enforced, and a missing Id leaves the
    // field null.
    @XmlAttribute(name = "Id", required = true)
    protected String id;
    // unsignedInt runs from 0 to 4294967295, past the int range, hence long. A missing attribute
    // reads as 0, the same as an explicit 0.
    @XmlAttribute(name = "Source", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long source;
    @XmlAttribute(name = "Destination", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long destination;

    /**
     * Gets the value of the details property.
     * 
     * @return
     *     possible object is
     *     {@link OutputMessageDetailsType }
     *     
     */
    public OutputMessageDetailsType getDetails() {
        return details;
    }

    /**
     * Sets the value of the details property.
     * 
     * @param value
     *     allowed object is
     *     {@link OutputMessageDetailsType }
     *     
     */
    public void setDetails(OutputMessageDetailsType value) {
        this.details = value;
    }

    /**
     * Gets the value of the articles property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the articles property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getArticles().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OutputMessageArticleType }
     * 
     * 
     */
    public List<OutputMessageArticleType> getArticles() {
        // Lazy creation means this getter never returns null, and callers add to the returned list
        // directly. An empty list writes no Article elements.
        if (articles == null) {
            articles = new ArrayList<>();
        }
        return this.articles;
    }

    /**
     * Gets the value of the boxes property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the boxes property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBoxes().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OutputMessageBoxType }
     * 
     * 
     */
    public List<OutputMessageBoxType> getBoxes() {
        if (boxes == null) {
            boxes = new ArrayList<>();
        }
        return this.boxes;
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

}
