/*
 * Binds one box: flags as a child element, number and at as attributes, all read by JAXB field
 * access. Both attributes stay text and are null when absent.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One box at a stock-in place; number "0" with a ghost flag reports a no-read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "query-box", propOrder = {"flags"})
public class QueryBox implements Serializable {

	private static final long serialVersionUID = 1L;

	// Reaching the ghost marker needs two null checks, first on flags and then on its ghost.
	protected QueryFlags flags;
	@XmlAttribute(name = "number")
	protected String number;
	@XmlAttribute(name = "at")
	protected String at;

	public QueryFlags getFlags() {
		return flags;
	}

	public void setFlags(QueryFlags value) {
		this.flags = value;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String value) {
		this.number = value;
	}

	public String getAt() {
		return at;
	}

	public void setAt(String value) {
		this.at = value;
	}
}
