/*
 * Describes a charging spot for a shuttle as an x interval with the shuttle id and an enabled
 * flag, with no y bounds. The no-arg constructor leaves shuttle null and both bounds 0, with
 * enabled true from the field initializer. The full constructor sets all four values. The property
 * name list and toString cover the same four values in constructor order.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Class to handle a station where a shuttle can recharge
 * 
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class FlexiRoamingChargingStation implements Serializable {

	private static final long serialVersionUID = 1L;

	@PropertyTooltip("Id of shuttle")
	private String shuttle;

	/**
	 * The bounds are protected, so subclasses and classes in this package can read them directly;
	 * this class offers no setter for them.
	 */
	@PropertyTooltip("starting X value of the range")
	protected int fromX;

	@PropertyTooltip("end X value of the range")
	protected int toX;

	@PropertyTooltip("position range is enabled?")
	protected boolean enabled = true;

	public FlexiRoamingChargingStation() {
	}

	public FlexiRoamingChargingStation(final String shuttle, final int fromX, final int toX, final boolean isEnabled) {

		this.shuttle = shuttle;
		this.fromX = fromX;
		this.toX = toX;
		this.enabled = isEnabled;

	}

	/**
	 * A new array is built on each call, so callers may change it freely.
	 */
	public static String[] getFieldNames() {
		return new String[] { "shuttle", "fromX", "toX", "enabled" };
	}

	@Override
	public String toString() {

		return new ToStringBuilder(this).append("shuttle", this.shuttle).append("fromX", this.fromX)
				.append("toX", this.toX).append("enabled", this.enabled).toString();

	}

	public String getShuttle() {

		return shuttle;

	}

	public void setShuttle(String shuttle) {

		this.shuttle = shuttle;

	}

	public int getFromX() {

		return fromX;

	}

	public int getToX() {

		return toX;

	}

	public boolean isEnabled() {

		return enabled;

	}

	public void setEnabled(boolean enabled) {

		this.enabled = enabled;

	}

}
