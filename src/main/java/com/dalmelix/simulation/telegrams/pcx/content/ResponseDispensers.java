/*
 * Binds the "response-dispensers" type: a list of "parent" children, each a ResponseParent, plus a
 * pieces count as a BigInteger and an error text. Both attributes stay null when absent.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-dispensers", propOrder = {"parents"})
public class ResponseDispensers
		implements
			Serializable
{
	
	private static final long			serialVersionUID	= 1L;
	
	// @XmlElement renames the entries from the field name parents to parent, one element per list
	// item, written in list order.
	@XmlElement(name = "parent")
	protected List<ResponseParent>	parents;
	
	@XmlAttribute(name = "pieces")
	protected BigInteger			pieces;
	
	@XmlAttribute(name = "error")
	protected String				error;
	
	public List<ResponseParent> getParents() {
		
		// Created on the first call, so getParents never returns null. Callers fill the returned
		// list because there is no setter.
		if (parents == null)
		{
			parents = new ArrayList<ResponseParent>();
		}
		return this.parents;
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
	
}
