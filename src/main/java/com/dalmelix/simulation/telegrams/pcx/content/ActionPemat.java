package com.dalmelix.simulation.telegrams.pcx.content;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for action-pemat complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="action-pemat"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{}refill" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="from" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "action-pemat", propOrder = { "refill" })
public class ActionPemat {

    // Refill is optional; a null value writes no refill element.
    protected ActionRefill refill;
    // required only marks the schema. The binder sets no schema, so a null from is omitted on
    // marshal and a missing one is accepted on unmarshal.
    @XmlAttribute(name = "from", required = true)
    protected String from;

    /**
     * Gets the value of the refill property.
     * 
     * @return possible object is {@link ActionRefill }
     * 
     */
    public ActionRefill getRefill() {
        return refill;
    }

    /**
     * Sets the value of the refill property.
     * 
     * @param value allowed object is {@link ActionRefill }
     * 
     */
    public void setRefill(ActionRefill value) {
        this.refill = value;
    }

    /**
     * Gets the value of the from property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFrom() {
        return from;
    }

    /**
     * Sets the value of the from property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setFrom(String value) {
        this.from = value;
    }

}
