/*
 * Wraps the repeated sensor elements of a conveyor into one list in document order.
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
@XmlType(name = "conveyorSensors", propOrder = { "sensors" })
public class ConveyorSensors implements Serializable {

	private final static long serialVersionUID = 1L;
	@XmlElement(name = "sensor")
	protected List<ConveyorSensor> sensors;

	// Creates the list on first access so the result is never null. Callers add sensors to the
	// returned live list, since there is no setter.
	public List<ConveyorSensor> getSensors() {
		if (sensors == null) {
			sensors = new ArrayList<ConveyorSensor>();
		}
		return this.sensors;
	}

}
