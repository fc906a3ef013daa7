/*
 * Pairs a segment id with an output port as a serializable bean that Jackson reads without type
 * info. It holds no matching logic, so any comparison of segments happens in its users.
 */
package com.dalmelix.simulation.entities.motum;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * Routing of a Motum AGV waypoint: the output port for a segment.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class MotumAGVRoutingStrategy implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("segment id")
	private String segment;

	@PropertyTooltip("output port")
	private int port;

	/**
	 * Leaves segment null and port 0 until they are set.
	 */
	public MotumAGVRoutingStrategy() {
	}

	/**
	 * Both values are stored as given; the segment is not checked for null or emptiness.
	 */
	public MotumAGVRoutingStrategy(String segment, int port) {
		this.segment = segment;
		this.port = port;
	}

	public String getSegment() {
		return segment;
	}

	public void setSegment(String segment) {
		this.segment = segment;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public String toString() {
		return "MotumAGVRoutingStrategy [segment=" + segment + ", port=" + port + "]";
	}
}
