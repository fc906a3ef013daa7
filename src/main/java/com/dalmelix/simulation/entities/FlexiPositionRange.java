/*
 * Holds one rectangle of x and y bounds plus an enabled flag, built either from raw ints or from
 * two Groovy IntRanges, and turned back into IntRanges on demand. Identity rests on the x bounds
 * alone, so equals and hashCode ignore y and enabled. The property names are listed in the same
 * order as the full constructor takes its values.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.dalmelix.simulation.properties.PropertyTooltip;

import groovy.lang.IntRange;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Class to handle one range of values for x- or y-values of FLEXI-Elements
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class FlexiPositionRange implements Serializable {

	private static final long serialVersionUID = 1L;

	@PropertyTooltip("starting X value of the range")
	private int fromX;

	@PropertyTooltip("end X value of the range")
	private int toX;

	@PropertyTooltip("starting Y value of the range")
	private int fromY;

	@PropertyTooltip("end Y value of the range")
	private int toY;

	@PropertyTooltip("position range is enabled?")
	private boolean enabled = true;

	public FlexiPositionRange() {

		this.enabled = true;

	}

	/**
	 * Copies the bounds of two Groovy ranges, x first and then y, and always enables the result; a
	 * null range throws NullPointerException when it is dereferenced.
	 */
	public FlexiPositionRange(final IntRange intChargingRange, final IntRange intYRange) {

		this(intChargingRange.getFrom(), intChargingRange.getTo(), intYRange.getFrom(), intYRange.getTo(), true);

	}

	public FlexiPositionRange(final int fromX, final int toX, final int fromY, final int toY, final boolean isEnabled) {

		this.fromX = fromX;
		this.toX = toX;
		this.fromY = fromY;
		this.toY = toY;
		this.enabled = isEnabled;

	}

	public static String[] getFieldNames() {

		// The names come in the order the five-argument constructor takes its values, as a fresh
		// array on each call.
		return new String[]{"fromX", "toX", "fromY", "toY", "enabled"};

	}

	public int getFromX() {

		return this.fromX;

	}

	public int getToX() {

		return this.toX;

	}

	public int getFromY() {

		return this.fromY;

	}

	public void setFromY(final int fromY) {

		this.fromY = fromY;

	}

	public int getToY() {

		return this.toY;

	}

	public void setToY(final int toY) {

		this.toY = toY;

	}

	public boolean isEnabled() {

		return enabled;

	}

	public void setEnabled(final boolean enabled) {

		this.enabled = enabled;

	}

	/**
	 * Rebuilds a Groovy range from the x bounds; together with toYIntRange this reverses the
	 * IntRange constructor.
	 */
	protected IntRange toChargingIntRange() {

		return new IntRange(this.fromX, this.toX);

	}

	public IntRange toYIntRange() {

		return new IntRange(this.fromY, this.toY);

	}

	protected Integer toInteger() {

		// Midpoint of the x bounds, rounded toward fromX by integer division: fromX 10 and toX 21
		// give 10 + 11 / 2 = 15, and fromX 20 and toX 9 give 20 + (-11) / 2 = 15.
		return this.fromX + (this.toX - this.fromX) / 2;

	}

	@Override
	public boolean equals(final Object o) {

		if (!(o instanceof FlexiPositionRange)) {
			return false;
		}
		FlexiPositionRange that = (FlexiPositionRange) o;

		// Only the x bounds count, so ranges that differ just in y or enabled are equal;
		// instanceof also rejects null and accepts subclasses.
		return this.fromX == that.fromX && this.toX == that.toX;

	}

	@Override
	public int hashCode() {

		// only the fields compared in equals
		return Objects.hash(this.fromX, this.toX);

	}

	@Override
	public String toString() {

		return new ToStringBuilder(this).append("fromX", this.fromX).append("toX", this.toX).append("fromY", this.fromY)
				.append("toY", this.toY).append("enabled", this.enabled).toString();

	}

}
