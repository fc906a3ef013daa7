/*
 * Holds one operation line of an announced order as ten XML attributes read by JAXB field access.
 * Counts and numeric codes (noof, contains, destcomp, desttype) are BigInteger, while names, ids
 * and locations stay text. Each attribute is optional: a missing one leaves its field null, and a
 * null field is not written.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One operation line (pick, pack or count) of an announced ptt order. Numbers are BigInteger for xs:integer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-op")
public class AnnounceOp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain text, so any operation name is accepted on unmarshalling; callers decide what each
	 * name means.
	 */
	@XmlAttribute(name = "name")
	protected String name;
	/**
	 * No range check: zero or negative values pass through as given.
	 */
	@XmlAttribute(name = "noof")
	protected BigInteger noof;
	@XmlAttribute(name = "contains")
	protected BigInteger contains;
	/**
	 * Tote, tub and location ids stay Strings, so their text, including any leading zeros, is kept
	 * exactly.
	 */
	@XmlAttribute(name = "desttote")
	protected String desttote;
	@XmlAttribute(name = "desttub")
	protected String desttub;
	/**
	 * Numeric destination codes are compared with equals or compareTo, as == on BigInteger
	 * compares references.
	 */
	@XmlAttribute(name = "destcomp")
	protected BigInteger destcomp;
	@XmlAttribute(name = "desttype")
	protected BigInteger desttype;
	@XmlAttribute(name = "destlocation")
	protected String destlocation;
	@XmlAttribute(name = "wmsid")
	protected String wmsid;
	/**
	 * A String rather than a boolean, so whatever text the sender writes is kept unparsed.
	 */
	@XmlAttribute(name = "packcorrect")
	protected String packcorrect;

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

	public BigInteger getContains() {
		return contains;
	}

	public void setContains(BigInteger value) {
		this.contains = value;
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

	public String getPackcorrect() {
		return packcorrect;
	}

	public void setPackcorrect(String value) {
		this.packcorrect = value;
	}
}
