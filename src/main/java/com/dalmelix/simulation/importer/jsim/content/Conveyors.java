/*
 * Wraps the repeated conveyor elements of a geometry into one list in document order.
 */
package com.dalmelix.simulation.importer.jsim.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "conveyors", propOrder = { "conveyors" })
public class Conveyors implements Serializable {

	private final static long serialVersionUID = 1L;
	@XmlElement(name = "conveyor")
	protected List<Conveyor> conveyors;

	// Creates the list lazily, so a geometry with no conveyor elements yields an empty list, never
	// null. The live list is returned and has no setter.
	public List<Conveyor> getConveyors() {
		if (conveyors == null) {
			conveyors = new ArrayList<Conveyor>();
		}
		return this.conveyors;
	}

}
