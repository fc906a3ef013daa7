/*
 * Binds a Box element of an output message, holding only its required Number attribute as text.
 */
package com.dalmelix.simulation.telegrams.vmax.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "outputMessageBoxType", namespace = "http://ssi-schaefer.com/rowa-wwks2")
public class OutputMessageBoxType implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept as a String, so leading zeros or non-digit characters in the box number survive
	 * unchanged; null until set.
	 */
	@XmlAttribute(name = "Number", required = true)
    protected String number;

    public OutputMessageBoxType() {

    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String value) {
        this.number = value;
    }

}
