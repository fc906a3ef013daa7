package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for action-linecontroller-serial complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="action-linecontroller-serial"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;attribute name="data" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "action-linecontroller-serial")
public class ActionLinecontrollerSerial implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The text is stored as given. PCXTelegramBinder.marshal rewrites control characters, '^', the
     * apostrophe and codes from 126 up in this attribute, and unmarshal does not reverse that
     * notation.
     */
    @XmlAttribute(name = "data")
    protected String data;

    /**
     * Gets the value of the data property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setData(String value) {
        this.data = value;
    }

}
