/*
 * Maps one dispenser to XML through JAXB field access: both fields are attributes, a missing
 * attribute leaves its field null after unmarshalling, and a null field is left out when
 * marshalling.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One dispenser of a pemat announce or lock: number and pieces to dispense.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "announce-dispenser")
public class AnnounceDispenser implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "number")
	protected String number;
	/**
	 * BigInteger accepts whole numbers of any size; no range check applies, so zero or a negative
	 * count passes through as given.
	 */
	@XmlAttribute(name = "pieces")
	protected BigInteger pieces;

	public String getNumber() {
		return number;
	}

	public void setNumber(String value) {
		this.number = value;
	}

	public BigInteger getPieces() {
		return pieces;
	}

	public void setPieces(BigInteger value) {
		this.pieces = value;
	}
}
