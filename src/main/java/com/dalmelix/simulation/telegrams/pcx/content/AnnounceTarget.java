/*
 * Maps one target of a station announce to four XML attributes through JAXB field access. A
 * missing attribute leaves its field null, and a null field is omitted when marshalling.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Target node of a station announce with priority (lower first), mode (OVER, STOP, NEXT, TIMEOUT) and timeout.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-target")
public class AnnounceTarget implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "to")
	protected String to;
	/**
	 * Ordering by priority needs compareTo, since BigInteger values are objects; a null prio must
	 * be handled by the caller.
	 */
	@XmlAttribute(name = "prio")
	protected BigInteger prio;
	/**
	 * Plain text, so unmarshalling accepts any mode string and does not restrict it to the listed
	 * ones.
	 */
	@XmlAttribute(name = "mode")
	protected String mode;
	@XmlAttribute(name = "timeout")
	protected BigInteger timeout;

	public String getTo() {
		return to;
	}

	public void setTo(String value) {
		this.to = value;
	}

	public BigInteger getPrio() {
		return prio;
	}

	public void setPrio(BigInteger value) {
		this.prio = value;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String value) {
		this.mode = value;
	}

	public BigInteger getTimeout() {
		return timeout;
	}

	public void setTimeout(BigInteger value) {
		this.timeout = value;
	}
}
