/*
 * Holds the cabinet child elements of a cabinets XML element as a list for JAXB binding.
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
 * JAXB reads and writes the field directly, not through the getter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cabinets", propOrder = { "cabinets" })
public class Cabinets implements Serializable {

	private final static long serialVersionUID = 1L;
	// Each repeated cabinet element becomes one entry, kept in document order.
	@XmlElement(name = "cabinet")
	protected List<Cabinet> cabinets;

	public List<Cabinet> getCabinets() {
		// Lazily created, so callers get an empty live list instead of null.
		if (cabinets == null) {
			cabinets = new ArrayList<Cabinet>();
		}
		return this.cabinets;
	}

}
