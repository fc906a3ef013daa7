/*
 * Binds the flags child element and four String attributes through JAXB field access. Any missing
 * part leaves its field null, and null fields are left out when marshalling. Callers check flags
 * for null before reading the problem it names.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Exception of a ptt completion: flags naming the problem and the object (tub or tote) it concerns.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-exception", propOrder = {"flags"})
public class ResponseException implements Serializable {

	private static final long serialVersionUID = 1L;

	// Written before any other content because propOrder lists it; the attributes are not affected
	// by that order.
	protected ResponseFlags flags;
	// The attribute name is object; text is kept unparsed.
	@XmlAttribute(name = "object")
	protected String object;
	@XmlAttribute(name = "idfyer")
	protected String idfyer;
	// Null when the exception concerns no tub.
	@XmlAttribute(name = "tub")
	protected String tub;
	@XmlAttribute(name = "destlocation")
	protected String destlocation;

	public ResponseFlags getFlags() {
		return flags;
	}

	public void setFlags(ResponseFlags value) {
		this.flags = value;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String value) {
		this.object = value;
	}

	public String getIdfyer() {
		return idfyer;
	}

	public void setIdfyer(String value) {
		this.idfyer = value;
	}

	public String getTub() {
		return tub;
	}

	public void setTub(String value) {
		this.tub = value;
	}

	public String getDestlocation() {
		return destlocation;
	}

	public void setDestlocation(String value) {
		this.destlocation = value;
	}
}
