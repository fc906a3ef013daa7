package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for action-linecontroller-inputs-input complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="action-linecontroller-inputs-input"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;attribute name="device" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="high" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "action-linecontroller-inputs-input")
public class ActionLinecontrollerInputsInput implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Both values are kept as raw strings, with no parsing or checks. A null attribute is omitted
     * when marshalled and stays null when it is absent on input.
     */
    @XmlAttribute(name = "device")
    protected String device;
    @XmlAttribute(name = "high")
    protected String high;

    /**
     * Gets the value of the device property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDevice() {
        // Returns the attribute text as received, so callers must parse it themselves.
        return device;
    }

    /**
     * Sets the value of the device property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setDevice(String value) {
        this.device = value;
    }

    /**
     * Gets the value of the high property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getHigh() {
        return high;
    }

    /**
     * Sets the value of the high property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setHigh(String value) {
        this.high = value;
    }

}
