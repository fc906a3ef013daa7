/*
 * Binds six timing attributes of a timing element to BigInteger fields, with no children. Each
 * hyphenated XML name is given explicitly because Java identifiers cannot hold hyphens. Values are
 * parsed as integers of any size, the class does no arithmetic on them, and a missing attribute
 * stays null.
 */
package com.dalmelix.simulation.telegrams.pcx.content;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Timing of a finished pick order in the station.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "response-timing")
public class ResponseTiming implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer parsing drops leading zeros, so time-order="0042" is read as 42 and written back as
	 * 42.
	 */
	@XmlAttribute(name = "time-order")
	protected BigInteger timeOrder;
	@XmlAttribute(name = "time-pick")
	protected BigInteger timePick;
	@XmlAttribute(name = "timing-count")
	protected BigInteger timingCount;
	@XmlAttribute(name = "timing-din")
	protected BigInteger timingDin;
	@XmlAttribute(name = "timing-dout")
	protected BigInteger timingDout;
	@XmlAttribute(name = "timing-pack")
	protected BigInteger timingPack;

	/**
	 * Returns null rather than zero when the attribute was absent, so callers that add up timings
	 * must handle null.
	 */
	public BigInteger getTimeOrder() {
		return timeOrder;
	}

	public void setTimeOrder(BigInteger value) {
		this.timeOrder = value;
	}

	public BigInteger getTimePick() {
		return timePick;
	}

	public void setTimePick(BigInteger value) {
		this.timePick = value;
	}

	public BigInteger getTimingCount() {
		return timingCount;
	}

	public void setTimingCount(BigInteger value) {
		this.timingCount = value;
	}

	public BigInteger getTimingDin() {
		return timingDin;
	}

	public void setTimingDin(BigInteger value) {
		this.timingDin = value;
	}

	public BigInteger getTimingDout() {
		return timingDout;
	}

	public void setTimingDout(BigInteger value) {
		this.timingDout = value;
	}

	public BigInteger getTimingPack() {
		return timingPack;
	}

	public void setTimingPack(BigInteger value) {
		this.timingPack = value;
	}
}
