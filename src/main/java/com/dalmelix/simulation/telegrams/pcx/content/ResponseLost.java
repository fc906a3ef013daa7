/*
 * Maps the "response-lost" XML type with one "at" attribute held as a raw string; if the attribute
 * is absent, getAt returns null after unmarshalling.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-lost")
public class ResponseLost implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "at")
	protected String at;
	
	public String getAt() {
		return at;
	}

	public void setAt(String value) {
		this.at = value;
	}
}
