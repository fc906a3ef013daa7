/*
 * Binds the text content of the counts element to one string, with no attributes or child
 * elements.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Counts of an order verifier response, carried as the element text.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-orderverifier-counts")
public class ResponseOrderverifierCounts implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * XmlValue makes this field the element body; the text is kept unparsed, so callers must split
	 * or convert it themselves.
	 */
	@XmlValue
	protected String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
