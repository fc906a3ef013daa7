/*
 * Wraps the stop children of a stops XML element in a list for JAXB.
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
 * JAXB accesses the field, so the getter's lazy creation is skipped while unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stops", propOrder = { "stops" })
public class Stops implements Serializable {

	private final static long serialVersionUID = 1L;
	// Each repeated stop element becomes one entry, kept in document order.
	@XmlElement(name = "stop")
	protected List<Stop> stops;

	public List<Stop> getStops() {
		// Replaces null with a new list kept in the field.
		if (stops == null) {
			stops = new ArrayList<Stop>();
		}
		return this.stops;
	}

}
