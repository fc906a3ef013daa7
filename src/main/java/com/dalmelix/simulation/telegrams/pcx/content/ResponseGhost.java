/*
 * Maps the "response-ghost" XML type with JAXB field access, so its single "at" attribute is read
 * and written straight through the field as a raw string.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-ghost")
public class ResponseGhost implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * If the attribute is missing from the XML, the field stays null and getAt returns null.
	 */
	@XmlAttribute(name = "at")
	protected String at;
	
	public String getAt() {
		return at;
	}

	public void setAt(String value) {
		this.at = value;
	}
	
}
