/*
 * Maps the three fields to String attributes through JAXB field access; any that are missing stay
 * null, and null ones are left out when marshalling, so a query may omit the order.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Asks the host for the insert/print order of a box at a station.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "query-bb")
public class QueryBb implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlAttribute(name = "from")
	protected String from;
	@XmlAttribute(name = "box")
	protected String box;
	@XmlAttribute(name = "order")
	protected String order;

	public String getFrom() {
		return from;
	}

	public void setFrom(String value) {
		this.from = value;
	}

	public String getBox() {
		return box;
	}

	public void setBox(String value) {
		this.box = value;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String value) {
		this.order = value;
	}
}
