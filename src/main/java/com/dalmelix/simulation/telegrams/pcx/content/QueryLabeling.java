/*
 * Maps the "query-labeling" XML type. Its three String fields, box, order and from, are bound to
 * attributes of the same names, and the getters and setters only read or replace them. An
 * attribute missing from the XML leaves its field null.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access, JAXB reads and writes the annotated fields directly, so marshalling never
 * goes through the accessors below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "query-labeling")
public class QueryLabeling
		implements
			Serializable
{

	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "box")
	protected String	box;
	
	@XmlAttribute(name = "order")
	protected String	order;
	
	@XmlAttribute(name = "from")
	protected String	from;
	
	public String getBox() {
		
		return box;
	}
	
	public void setBox(final String value) {
		
		this.box = value;
	}
	
	public String getOrder() {
		
		return order;
	}
	
	public void setOrder(final String value) {
		
		this.order = value;
	}
	
	public String getFrom() {
		
		return from;
	}
	
	public void setFrom(final String value) {
		
		this.from = value;
	}

}
