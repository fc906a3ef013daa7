/*
 * Binds the "response-dispenser" type as four attributes: number, error and key as Strings and
 * pieces as a BigInteger. JAXB reads and writes the fields directly, and the accessors get or
 * replace them. Any attribute absent from the XML stays null.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-dispenser")
public class ResponseDispenser
		implements
			Serializable
{
	
	private static final long	serialVersionUID	= 1L;
	
	@XmlAttribute(name = "number")
	protected String			number;
	
	/**
	 * pieces is parsed as a whole number of any size, so pieces="12" comes back as BigInteger 12.
	 * It is null rather than zero when the attribute is missing.
	 */
	@XmlAttribute(name = "pieces")
	protected BigInteger		pieces;
	
	@XmlAttribute(name = "error")
	protected String			error;
	
	@XmlAttribute(name = "key")
	protected String			key;
	
	public String getNumber() {
		
		return number;
	}
	
	public void setNumber(final String value) {
		
		this.number = value;
	}
	
	public BigInteger getPieces() {
		
		return pieces;
	}
	
	public void setPieces(final BigInteger value) {
		
		this.pieces = value;
	}
	
	public String getError() {
		
		return error;
	}
	
	public void setError(final String value) {
		
		this.error = value;
	}
	
	public String getKey() {
		
		return key;
	}
	
	public void setKey(final String value) {
		
		this.key = value;
	}
	
}
