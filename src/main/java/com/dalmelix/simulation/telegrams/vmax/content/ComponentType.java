package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds one component's type, description and state, all as XML attributes with FIELD access.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "componentType", namespace = "http://ssi-schaefer.com/rowa-wwks2")
public class ComponentType implements Serializable {

    private final static long serialVersionUID = 1L;
    /**
     * Type, Description and State are required by the schema, but the setters accept null. Callers
     * must fill all three before marshalling.
     */
    @XmlAttribute(name = "Type", required = true)
    protected StatusResponseTypeEnumeration type;
    @XmlAttribute(name = "Description", required = true)
    protected String description;
    @XmlAttribute(name = "State", required = true)
    protected StatusResponseStateEnumeration state;
    /**
     * StateText is the only optional attribute. A null value leaves it out of the XML.
     */
    @XmlAttribute(name = "StateText")
    protected String stateText;

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link StatusResponseTypeEnumeration }
     *     
     */
    public StatusResponseTypeEnumeration getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link StatusResponseTypeEnumeration }
     *     
     */
    public void setType(StatusResponseTypeEnumeration value) {
        this.type = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the state property.
     * 
     * @return
     *     possible object is
     *     {@link StatusResponseStateEnumeration }
     *     
     */
    public StatusResponseStateEnumeration getState() {
        return state;
    }

    /**
     * Sets the value of the state property.
     * 
     * @param value
     *     allowed object is
     *     {@link StatusResponseStateEnumeration }
     *     
     */
    public void setState(StatusResponseStateEnumeration value) {
        this.state = value;
    }

    /**
     * Gets the value of the stateText property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStateText() {
        return stateText;
    }

    /**
     * Sets the value of the stateText property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStateText(String value) {
        this.stateText = value;
    }

}
