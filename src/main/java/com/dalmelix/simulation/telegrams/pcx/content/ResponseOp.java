/*
 * Maps one operation line entirely to XML attributes, with no child elements, using field access
 * so the accessors take no part in binding. Counts and the numbered destination fields are
 * BigInteger, so any integer the telegram carries fits without overflow. Identifiers and the
 * location stay plain text. Every field is null when its attribute is absent, and a null field is
 * left out on marshal.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One operation line of a ptt pickstart or completion: name, quantities and destination.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-op")
public class ResponseOp implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "name")
	protected String name;
	/**
	 * Parsed from integer text, so noof="12" becomes BigInteger 12; the class sets no range, so
	 * zero or negative values pass through unchanged.
	 */
	@XmlAttribute(name = "noof")
	protected BigInteger noof;
	@XmlAttribute(name = "desired")
	protected BigInteger desired;
	@XmlAttribute(name = "remaining")
	protected BigInteger remaining;
	/**
	 * The destination tote and tub are strings, so values with leading zeros keep them, unlike the
	 * BigInteger fields, where "007" is read and written back as 7.
	 */
	@XmlAttribute(name = "desttote")
	protected String desttote;
	@XmlAttribute(name = "desttub")
	protected String desttub;
	@XmlAttribute(name = "destcomp")
	protected BigInteger destcomp;
	@XmlAttribute(name = "desttype")
	protected BigInteger desttype;
	@XmlAttribute(name = "destorient")
	protected BigInteger destorient;
	@XmlAttribute(name = "destlocation")
	protected String destlocation;
	/**
	 * wmsid is held as text and never parsed.
	 */
	@XmlAttribute(name = "wmsid")
	protected String wmsid;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public BigInteger getNoof() {
		return noof;
	}

	public void setNoof(BigInteger value) {
		this.noof = value;
	}

	public BigInteger getDesired() {
		return desired;
	}

	public void setDesired(BigInteger value) {
		this.desired = value;
	}

	public BigInteger getRemaining() {
		return remaining;
	}

	public void setRemaining(BigInteger value) {
		this.remaining = value;
	}

	public String getDesttote() {
		return desttote;
	}

	public void setDesttote(String value) {
		this.desttote = value;
	}

	public String getDesttub() {
		return desttub;
	}

	public void setDesttub(String value) {
		this.desttub = value;
	}

	public BigInteger getDestcomp() {
		return destcomp;
	}

	public void setDestcomp(BigInteger value) {
		this.destcomp = value;
	}

	public BigInteger getDesttype() {
		return desttype;
	}

	public void setDesttype(BigInteger value) {
		this.desttype = value;
	}

	public BigInteger getDestorient() {
		return destorient;
	}

	public void setDestorient(BigInteger value) {
		this.destorient = value;
	}

	public String getDestlocation() {
		return destlocation;
	}

	public void setDestlocation(String value) {
		this.destlocation = value;
	}

	public String getWmsid() {
		return wmsid;
	}

	public void setWmsid(String value) {
		this.wmsid = value;
	}
}
