/*
 * Immutable value holding a carrier id and its thickness category; the public no-argument
 * constructor gives an empty id with UNKNOWN, and the of factories set real values.
 */
package com.dalmelix.simulation.entities.translog;

import com.obtedor.ocs.telegram.ThicknessCategory;

public class CarrierData {

	private final String carrierId;

	private final ThicknessCategory thicknessCategory;

	@SuppressWarnings("unused")
	public CarrierData() {
		carrierId = "";
		thicknessCategory = ThicknessCategory.UNKNOWN;
	}

	private CarrierData(String carrierId, ThicknessCategory thicknessCategory) {
		this.carrierId = carrierId;
		this.thicknessCategory = thicknessCategory;
	}

	/**
	 * Defaults the category to UNKNOWN when only the id is known.
	 */
	public static CarrierData of(String carrierId) {
		return new CarrierData(carrierId, ThicknessCategory.UNKNOWN);
	}


	public static CarrierData of(String carrierId, ThicknessCategory thicknessCategory) {
		return new CarrierData(carrierId, thicknessCategory);
	}

	public String getCarrierId() {
		return carrierId;
	}

	public ThicknessCategory getThicknessCategory() {
		return thicknessCategory;
	}
}
