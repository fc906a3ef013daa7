/*
 * Maps a sensors XML element to the list of its sensor children for JAXB.
 */
package com.dalmelix.simulation.importer.jsim.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access: unmarshalling sets the list without going through getSensors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sensors", propOrder = { "sensors" })
public class Sensors implements Serializable {

	private final static long serialVersionUID = 1L;
	// Each repeated sensor element becomes one entry, kept in document order.
	@XmlElement(name = "sensor")
	protected List<Sensor> sensors;

	public List<Sensor> getSensors() {
		// Returns the field itself, never null, so changes made by callers are marshalled.
		if (sensors == null) {
			sensors = new ArrayList<Sensor>();
		}
		return this.sensors;
	}

}
