package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.utils.SdxpUtils;

import java.io.Serializable;
import java.text.ParseException;

/**
 * A value with the SDXP event timestamp it was received with, so data from two sources can be
 * compared by age. A null or unparsable timestamp counts as the oldest.
 */
public class Timestamped<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String timestamp;
	private T value;

	public Timestamped() {
	}

	public Timestamped(String timestamp, T value) {
		this.timestamp = timestamp;
		this.value = value;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	/** @return &gt;= 0 if this entry is as old as or newer than other, &lt; 0 if it is older */
	public int compareTimeTo(Timestamped<?> other) {
		return Long.compare(getTimeMillis(timestamp), other == null ? Long.MIN_VALUE : getTimeMillis(other.timestamp));
	}

	private static long getTimeMillis(String timestamp) {
		if (timestamp == null) {
			return Long.MIN_VALUE;
		}
		try {
			return SdxpUtils.getTimeMillis(timestamp);
		} catch (ParseException e) {
			return Long.MIN_VALUE;
		}
	}

	@Override
	public String toString() {
		return timestamp + ": " + value;
	}
}
