package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * An exclusion of a weasel waypoint: the move from one waypoint code to another is not allowed.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class BinWeaselExclusion implements Serializable {
	private static final long serialVersionUID = 1L;

	@PropertyTooltip("waypoint code the move starts from")
	private int from;

	@PropertyTooltip("waypoint code the move goes to")
	private int to;

	public BinWeaselExclusion() {
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getTo() {
		return to;
	}

	public void setTo(int to) {
		this.to = to;
	}

	@Override
	public String toString() {
		return "BinWeaselExclusion [from=" + from + ", to=" + to + "]";
	}
}
