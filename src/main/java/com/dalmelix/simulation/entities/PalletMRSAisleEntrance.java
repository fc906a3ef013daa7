package com.dalmelix.simulation.entities;

/**
 * Pallet variant for MRS aisle entrance.
 */
public class PalletMRSAisleEntrance extends AbstractMRSAisleEntrance {

	private static final long serialVersionUID = 1L;

	/**
	 * Lists this entity under the "Pallet" category.
	 */
	public String getCategory() {
		return "Pallet";
	}
}
