/*
 * Maps the "query-ptt-query" XML type onto four attributes: box, from and at are kept as text and
 * orientation as a BigInteger. JAXB binds the fields directly, and the accessors simply get or
 * replace them.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "query-ptt-query")
public class QueryPttQuery
		implements
			Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "box")
	protected String		box;
	
	@XmlAttribute(name = "from")
	protected String		from;
	
	@XmlAttribute(name = "at")
	protected String		at;
	
	/**
	 * Unlike the String attributes, orientation is read as a whole number of any size. When the
	 * attribute is absent it stays null rather than zero.
	 */
	@XmlAttribute(name = "orientation")
	protected BigInteger	orientation;
	
	public String getBox() {
		
		return box;
	}
	
	public void setBox(final String value) {
		
		this.box = value;
	}
	
	public String getFrom() {
		
		return from;
	}
	
	public void setFrom(final String value) {
		
		this.from = value;
	}
	
	public String getAt() {
		
		return at;
	}
	
	public void setAt(final String value) {
		
		this.at = value;
	}
	
	public BigInteger getOrientation() {
		
		return orientation;
	}
	
	public void setOrientation(final BigInteger value) {
		
		this.orientation = value;
	}
	
}
