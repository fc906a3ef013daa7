/*
 * Carries the box and from attributes of the station child held by Remove, as plain Strings bound
 * directly by JAXB. The accessors get or replace them, and an attribute missing from the XML reads
 * as null.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "remove-station")
public class RemoveStation
		implements
			Serializable
{

	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name = "box")
	protected String	box;
	
	@XmlAttribute(name = "from")
	protected String	from;
	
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
	
}
