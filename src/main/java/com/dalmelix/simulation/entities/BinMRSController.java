/*
 * Bin-category variant of AbstractMRSController, adding only its category.
 */
package com.dalmelix.simulation.entities;

public class BinMRSController extends AbstractMRSController {

	private static final long serialVersionUID = 1L;

	@Override
	public String getCategory() {
		return "Bin";
	}

}
