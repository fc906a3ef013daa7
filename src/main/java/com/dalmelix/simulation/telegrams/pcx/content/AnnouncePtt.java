package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for announce-ptt complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}order" minOccurs="0"/>
 *         &lt;element ref="{}command" minOccurs="0"/>
 *         &lt;element ref="{}cancel" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="from" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-ptt", propOrder = {
    "order",
    "command",
    "cancel"
})
public class AnnouncePtt
    implements Serializable
{

    // Changing this value makes previously serialized instances fail to deserialize.
    private final static long serialVersionUID = 1L;
    // order, command and cancel are each optional and null when absent. Any combination, including
    // none or all three, can be set. On output they are always written in this order, as fixed by
    // propOrder. Reordering the propOrder entries changes the element order of every telegram
    // built from this class.
    protected AnnounceOrder order;
    protected AnnounceCommand command;
    protected AnnounceCancel cancel;
    // Optional attribute. It stays null when absent.
    @XmlAttribute(name = "from")
    protected String from;

    /**
     * Gets the value of the order property.
     * 
     * @return
     *     possible object is
     *     {@link AnnounceOrder }
     *     
     */
    public AnnounceOrder getOrder() {
        return order;
    }

    /**
     * Sets the value of the order property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnnounceOrder }
     *     
     */
    public void setOrder(AnnounceOrder value) {
        this.order = value;
    }

    /**
     * Gets the value of the command property.
     * 
     * @return
     *     possible object is
     *     {@link AnnounceCommand }
     *     
     */
    public AnnounceCommand getCommand() {
        return command;
    }

    /**
     * Sets the value of the command property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnnounceCommand }
     *     
     */
    public void setCommand(AnnounceCommand value) {
        this.command = value;
    }

    /**
     * Gets the value of the cancel property.
     * 
     * @return
     *     possible object is
     *     {@link AnnounceCancel }
     *     
     */
    public AnnounceCancel getCancel() {
        return cancel;
    }

    /**
     * Sets the value of the cancel property.
     * 
     * @param value
     *     allowed object is
     *     {@link AnnounceCancel }
     *     
     */
    public void setCancel(AnnounceCancel value) {
        this.cancel = value;
    }

    /**
     * Gets the value of the from property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFrom() {
        return from;
    }

    /**
     * Sets the value of the from property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFrom(String value) {
        this.from = value;
    }

}
