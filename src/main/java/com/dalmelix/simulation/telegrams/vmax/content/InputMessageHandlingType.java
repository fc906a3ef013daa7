package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Outcome for one pack: Input says completed or aborted, and Text carries optional free text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inputMessageHandlingType", namespace = "http://ssi-schaefer.com/rowa-wwks2")
public class InputMessageHandlingType implements Serializable {

    private final static long serialVersionUID = 1L;
    /**
     * Required by the schema yet nullable here. Set it before marshalling, because JAXB writes no
     * attribute for a null value.
     */
    @XmlAttribute(name = "Input", required = true)
    protected InputMessageHandlingEnumeration input;
    @XmlAttribute(name = "Text")
    protected String text;

    /**
     * Gets the value of the input property.
     * 
     * @return
     *     possible object is
     *     {@link InputMessageHandlingEnumeration }
     *     
     */
    public InputMessageHandlingEnumeration getInput() {
        return input;
    }

    /**
     * Sets the value of the input property.
     * 
     * @param value
     *     allowed object is
     *     {@link InputMessageHandlingEnumeration }
     *     
     */
    public void setInput(InputMessageHandlingEnumeration value) {
        this.input = value;
    }

    /**
     * Gets the value of the text property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the value of the text property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setText(String value) {
        this.text = value;
    }

}
