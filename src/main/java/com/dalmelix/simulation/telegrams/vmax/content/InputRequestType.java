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
 * Input request: a list of Article elements, required Id, Source and Destination attributes, and
 * two optional Boolean flags.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inputRequestType", namespace = "http://ssi-schaefer.com/rowa-wwks2", propOrder = {
    "articles"
})
public class InputRequestType implements Serializable {

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "Article", namespace = "http://ssi-schaefer.com/rowa-wwks2", required = true)
    protected List<InputRequestArticleType> articles;
    @XmlAttribute(name = "Id", required = true)
    protected String id;
    // Source and Destination are primitive long, so an unset value is 0, never null, and is always
    // written. Values must stay within 0 to 4294967295 to fit unsignedInt.
    @XmlAttribute(name = "Source", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long source;
    @XmlAttribute(name = "Destination", required = true)
    @XmlSchemaType(name = "unsignedInt")
    protected long destination;
    // IsNewDelivery and SetPickingIndicator are Boolean wrappers. A null value omits the
    // attribute, which differs from writing false.
    @XmlAttribute(name = "IsNewDelivery")
    protected Boolean isNewDelivery;
    @XmlAttribute(name = "SetPickingIndicator")
    protected Boolean setPickingIndicator;

    // The list is created on first access and returned live, so adding to it changes the request
    // directly. It never returns null.
    public List<InputRequestArticleType> getArticles() {
        if (articles == null) {
            articles = new ArrayList<InputRequestArticleType>();
        }
        return this.articles;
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

    /**
     * Gets the value of the setPickingIndicator property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSetPickingIndicator() {
        // May return null when the attribute is absent. Check before unboxing.
        return setPickingIndicator;
    }

    /**
     * Sets the value of the setPickingIndicator property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSetPickingIndicator(Boolean value) {
        this.setPickingIndicator = value;
    }

}
