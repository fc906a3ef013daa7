/*
 * A controller for SDXP pallet conveyors; it differs from its parent only by adding the
 * "/SdxpPallet" subcategory.
 */
package com.dalmelix.simulation.entities.sdxp;

public class SdxpPalletController extends SdxpConveyorController {
	private static final long serialVersionUID = 1L;

	@Override
	public String getCategory() {
		return super.getCategory() + "/SdxpPallet";
	}

}
