/*
 * A JAXB type named response-readwrong with a single text attribute, number, exposed through a
 * getter and setter. Because number is a String, leading zeros survive unchanged, and a missing
 * attribute leaves it null.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-readwrong")
public class ResponseReadwrong implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "number")
	protected String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String value) {
        this.number = value;
    }

}
