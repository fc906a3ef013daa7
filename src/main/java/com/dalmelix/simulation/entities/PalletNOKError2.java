/*
 * Maps one bit number of the second pallet NOK error word to a text, as a serializable bean that
 * Jackson reads without type info.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.properties.PropertyTooltip;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import java.io.Serializable;

/**
 * A bit of the second pallet NOK error word and its description.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class PalletNOKError2 implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Position of the bit within the error word, stored as given with no range check.
	 */
	@PropertyTooltip("bit number")
	private int bit;

	@PropertyTooltip("error description")
	private String description;

	/**
	 * Leaves bit at 0 and description null until they are set.
	 */
	public PalletNOKError2() {
	}

	public PalletNOKError2(int bit, String description) {
		this.bit = bit;
		this.description = description;
	}

	public int getBit() {
		return bit;
	}

	public void setBit(int bit) {
		this.bit = bit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "PalletNOKError2 [bit=" + bit + ", description=" + description + "]";
	}
}
