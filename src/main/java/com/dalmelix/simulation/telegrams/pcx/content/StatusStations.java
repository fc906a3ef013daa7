/*
 * Holds the entries of a stations element, each list item written as one station child in list
 * order.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The stations of a controller status.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "status-stations", propOrder = {"stations"})
public class StatusStations implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "station")
	protected List<StatusStation> stations;

	/**
	 * Live list, created on first call; never null.
	 */
	public List<StatusStation> getStations() {
		// The list is created on the first call and never replaced, so the entries added through
		// it are the ones marshalled, and the result needs no null check.
		if (stations == null) {
			stations = new ArrayList<StatusStation>();
		}
		return stations;
	}
}
