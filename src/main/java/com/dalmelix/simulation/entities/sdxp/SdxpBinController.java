/*
 * Conveyor controller listed under the SdxpBin subcategory of its parent's category.
 */
package com.dalmelix.simulation.entities.sdxp;

public class SdxpBinController extends SdxpConveyorController {

	private static final long serialVersionUID = 1L;

	@Override
	public String getCategory() {
		return super.getCategory() + "/SdxpBin";
	}
}
