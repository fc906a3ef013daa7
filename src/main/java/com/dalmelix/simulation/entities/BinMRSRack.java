/*
 * Bin-category MRS rack with a default size of 8 by 1.6 by 8.
 */
package com.dalmelix.simulation.entities;

public class BinMRSRack extends AbstractMRSRack {

	private static final long serialVersionUID = 1L;

	public BinMRSRack() {
		sizex = 8d;
		sizey = 1.6d;
		sizez = 8d;
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

}
