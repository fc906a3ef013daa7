/*
 * Binds the name and value attributes through JAXB field access; AnnounceLabeling collects these
 * in its values list. Either field is null when its attribute is missing.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A name/value pair printed on a label.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-value")
public class AnnounceValue implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;
	@XmlAttribute(name = "value")
	protected String value;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
