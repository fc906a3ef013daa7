package com.dalmelix.simulation.entities;

/**
 * Pallet variant for MRS controller
 */
public class PalletMRSController extends AbstractMRSController {

	private static final long serialVersionUID = 1L;

	/**
	 * Lists this entity under the "Pallet" category.
	 */
	public String getCategory() {
		return "Pallet";
	}
}
