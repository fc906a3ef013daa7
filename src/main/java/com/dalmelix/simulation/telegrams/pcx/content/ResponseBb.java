/*
 * Binds the "response-bb" type: one optional flags child of type ResponseFlags and the from, box
 * and order attributes, all reached through plain getters and setters. An absent child or
 * attribute reads as null.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-bb", propOrder = {"flags"})
public class ResponseBb
		implements
			Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	// flags is the only field without @XmlAttribute, so it is the single child element, listed
	// alone in propOrder and named flags after the field.
	protected ResponseFlags	flags;
	
	@XmlAttribute(name = "from")
	protected String		from;
	
	@XmlAttribute(name = "box")
	protected String		box;
	
	@XmlAttribute(name = "order")
	protected String		order;
	
	public ResponseFlags getFlags() {
		
		return flags;
	}
	
	public void setFlags(final ResponseFlags value) {
		
		this.flags = value;
	}
	
	public String getFrom() {
		
		return from;
	}
	
	public void setFrom(final String value) {
		
		this.from = value;
	}
	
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
	
}
