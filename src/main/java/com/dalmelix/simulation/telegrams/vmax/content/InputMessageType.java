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
 * Input message: a list of Article elements, required Id, Source and Destination attributes, and
 * an optional IsNewDelivery flag.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inputMessageType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
    "articles"
})
public class InputMessageType implements Serializable {
    private static final long serialVersionUID = 1L;
    @XmlElement(name = "Article", namespace = "http://ssi-schaefer.com/rowa-wwks2", required = true)
    protected List<InputMessageArticleType> articles;
    @XmlAttribute(name = "Id", required = true)
    protected String id;
    // Source and Destination are primitive long, so an unset value is 0 rather than null and is
    // always written. Keep them within 0 to 4294967295.
    @XmlAttribute(name = "Source", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long source;
    @XmlAttribute(name = "Destination", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long destination;
    // A Boolean wrapper: null leaves IsNewDelivery out of the XML, which is distinct from writing
    // false.
    @XmlAttribute(name = "IsNewDelivery")
    protected Boolean isNewDelivery;

    // The list is created on first access and returned live, so added articles go straight into
    // the message. It never returns null.
    public List<InputMessageArticleType> getArticles() {
        if (articles == null) {
            articles = new ArrayList<>();
        }
        return articles;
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
     * Gets the value of the isNewDelivery property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsNewDelivery() {
        // Returns null when the attribute is absent. Unboxing it directly would throw
        // NullPointerException.
        return isNewDelivery;
    }

    /**
     * Sets the value of the isNewDelivery property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsNewDelivery(Boolean value) {
        this.isNewDelivery = value;
    }

}
