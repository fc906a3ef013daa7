/*
 * Serializable bean holding one TU type id, used as an entry in a transfer point's pair-building
 * type filter. The no-arg constructor and setter let the pojo list property build and fill
 * entries.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;

public class PalletSRMTransefrPointPairBuildingType implements Serializable {

	private static final long serialVersionUID = 1L;

	private int tuType;
	
	public PalletSRMTransefrPointPairBuildingType() {
	}

	public PalletSRMTransefrPointPairBuildingType(int tuType) {
		this.tuType = tuType;
	}
	
	@Override
	public String toString() {
		return "PalletSRMTransefrPointPairBuildingType [tuType=" + tuType + "]";
	}

	public int getTuType() {
		return tuType;
	}

	public void setTuType(int tuType) {
		this.tuType = tuType;
	}
}
