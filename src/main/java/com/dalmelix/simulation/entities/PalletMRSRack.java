/*
 * An MRS rack listed under the Pallet category, with an x orientation and a 13 by 2.6 by 13 size
 * by default.
 */
package com.dalmelix.simulation.entities;

/**
 * Pallet variant for MRS rack
 */
public class PalletMRSRack extends AbstractMRSRack {

	private static final long serialVersionUID = 1L;

	public PalletMRSRack() {
		orientation = "x";
		sizex = 13.0;
		sizey = 2.6;
		sizez = 13.0;
	}

	public String getCategory() {
		return "Pallet";
	}
}
