/*
 * Maps the "response-occupied" XML type, wrapping one ResponseTo as a child element named "to"
 * through field access; the field stays null when that element is absent.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-occupied", propOrder = {
    "to"
})
public class ResponseOccupied implements Serializable{
	private static final long serialVersionUID = 1L;
	
	protected ResponseTo to;
	
	public ResponseTo getTo() {
		return to;
	}
	public void setTo(ResponseTo value) {
		this.to = value;
	}
}
