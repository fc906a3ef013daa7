/*
 * Bin-category variant of AbstractMRSAisleEntrance, adding only its category.
 */
package com.dalmelix.simulation.entities;

public class BinMRSAisleEntrance extends AbstractMRSAisleEntrance {

	private static final long serialVersionUID = 1L;

	@Override
	public String getCategory() {
		return "Bin";
	}

}
