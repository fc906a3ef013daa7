/*
 * Root element "remove", wrapping one optional "station" child of type RemoveStation. With field
 * access the unannotated station field maps to an element named after the field, and it stays null
 * when the child is absent from the XML.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "remove", propOrder = {"station"})
@XmlRootElement(name = "remove")
public class Remove
		implements
			Serializable
{
	
	private static final long serialVersionUID = 1L;
	
	protected RemoveStation	station;
	
	public RemoveStation getStation() {
		
		return station;
	}
	
	public void setStation(final RemoveStation value) {
		
		this.station = value;
	}
	
}
