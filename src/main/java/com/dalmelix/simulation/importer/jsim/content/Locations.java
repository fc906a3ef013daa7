/*
 * Holds the location child elements of a locations XML element as a list for JAXB binding.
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
 * With field access JAXB fills the list itself and never calls the getter below.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "locations", propOrder = { "locations" })
public class Locations implements Serializable {

	private final static long serialVersionUID = 1L;
	// Each repeated location element becomes one entry, kept in document order.
	@XmlElement(name = "location")
	protected List<Location> locations;

	public List<Location> getLocations() {
		// A null list becomes empty here; callers add to it directly.
		if (locations == null) {
			locations = new ArrayList<Location>();
		}
		return this.locations;
	}

}
