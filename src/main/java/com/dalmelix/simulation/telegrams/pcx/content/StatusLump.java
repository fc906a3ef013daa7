/*
 * Binds a lump element to two string attributes and one boolean attribute.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * State of one lump (conveyor place) of a station.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "status-lump")
public class StatusLump implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;
	@XmlAttribute(name = "state")
	protected String state;
	/**
	 * A primitive boolean cannot be null, so a missing error attribute reads as false and the
	 * attribute is always written on marshal; the text is parsed as an XML boolean such as true,
	 * false, 1 or 0.
	 */
	@XmlAttribute(name = "error")
	protected boolean error;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getState() {
		return state;
	}

	public void setState(String value) {
		this.state = value;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean value) {
		this.error = value;
	}
}
