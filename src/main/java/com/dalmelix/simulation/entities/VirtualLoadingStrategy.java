package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * A (un)loading strategy of a virtual EMS waypoint: items whose destination matches the regular expression are (un)loaded here.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class VirtualLoadingStrategy implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("regular expression matched against the item destination")
	private String destination = "";

	public VirtualLoadingStrategy() {
	}

	public VirtualLoadingStrategy(String destination) {
		this.destination = destination;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	@Override
	public String toString() {
		return "VirtualLoadingStrategy [destination=" + destination + "]";
	}
}
