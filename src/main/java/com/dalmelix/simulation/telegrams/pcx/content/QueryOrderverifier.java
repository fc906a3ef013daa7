/*
 * Holds the attributes of a "query-orderverifier" element as four Strings: box, order, at and
 * from. JAXB fills and reads the fields directly because of FIELD access, so changing a getter has
 * no effect on the XML. The accessors only get or replace values. An attribute absent from the
 * input stays null.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "query-orderverifier")
public class QueryOrderverifier
		implements
			Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "box")
	protected String	box;
	
	@XmlAttribute(name = "order")
	protected String	order;
	
	@XmlAttribute(name = "at")
	protected String	at;
	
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
	
	public String getAt() {
		
		return at;
	}
	
	public void setAt(final String value) {
		
		this.at = value;
	}
	
	public String getFrom() {
		
		return from;
	}
	
	public void setFrom(final String value) {
		
		this.from = value;
	}
	
}
