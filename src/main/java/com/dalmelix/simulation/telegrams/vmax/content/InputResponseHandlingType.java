/*
 * Binds the Handling element of an input-response pack: a required Input attribute holding one
 * InputResponseHandlingEnumeration constant and an optional free-text Text attribute.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inputResponseHandlingType", namespace = "http://ssi-schaefer.com/rowa-wwks2")
public class InputResponseHandlingType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until set or unmarshalled; the constant is written as its XmlEnumValue text, for
	 * example ALLOWED_FOR_FRIDGE as AllowedForFridge.
	 */
	@XmlAttribute(name = "Input", required = true)
    protected InputResponseHandlingEnumeration input;
    @XmlAttribute(name = "Text")
    protected String text;

    public InputResponseHandlingType() {

    }

    public InputResponseHandlingEnumeration getInput() {
        return input;
    }

    public void setInput(InputResponseHandlingEnumeration value) {
        this.input = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
    }

}
