package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for action-linecontroller-outputs-output complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="action-linecontroller-outputs-output"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;attribute name="device" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="set" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="interval" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="impulse" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "action-linecontroller-outputs-output")
public class ActionLinecontrollerOutputsOutput implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * All four attributes are plain strings. Nothing here parses interval or impulse or checks
     * what set holds, and a null value is omitted from the XML.
     */
    @XmlAttribute(name = "device")
    protected String device;
    @XmlAttribute(name = "set")
    protected String set;
    /**
     * Any combination of the four may be set; the class enforces no relation between them, and
     * setting one leaves the others untouched.
     */
    @XmlAttribute(name = "interval")
    protected String interval;
    @XmlAttribute(name = "impulse")
    protected String impulse;

    /**
     * Gets the value of the device property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDevice() {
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
     * Gets the value of the set property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSet() {
        // Returns the attribute text as received, or null when it was absent. Callers must
        // interpret the value themselves.
        return set;
    }

    /**
     * Sets the value of the set property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSet(String value) {
        this.set = value;
    }

    /**
     * Gets the value of the interval property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getInterval() {
        return interval;
    }

    /**
     * Sets the value of the interval property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setInterval(String value) {
        this.interval = value;
    }

    /**
     * Gets the value of the impulse property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getImpulse() {
        return impulse;
    }

    /**
     * Sets the value of the impulse property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setImpulse(String value) {
        this.impulse = value;
    }

}
