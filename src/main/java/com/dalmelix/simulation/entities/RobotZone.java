/*
 * Names one zone as a serializable single-field bean that Jackson reads without type info.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * A zone a robot enters or leaves at a waypoint.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class RobotZone implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("name of the zone")
	private String zone;

	/**
	 * Leaves zone null until setZone is called or deserialization fills it.
	 */
	public RobotZone() {
	}

	public RobotZone(String zone) {
		this.zone = zone;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	@Override
	public String toString() {
		return "RobotZone [zone=" + zone + "]";
	}
}
