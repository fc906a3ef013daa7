/*
 * Configures the MRS AGV for pallets. The constructor sets a 1.3 cube size and pallet-specific
 * travel, lift and fork motion values, and createItem produces a Pallet.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Pallet;

/**
 * Pallet variant for MRS AGV
 */
public class PalletMRSAGV extends AbstractMRSAGV {

	private static final long serialVersionUID = 1L;

	public PalletMRSAGV() {
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;
		travelSpeed = 4.0;
		travelAcceleration = 0.8;
		liftSpeed = 0.6;
		liftAcceleration = 0.6;
		positioningTime = 500;
		forkSpeed = 1.4;
		forkAcceleration = 0.6;
		itemRotation = 0.0;
	}

	public String getCategory() {
		return "Pallet";
	}

	/**
	 * Ignores the passed-in identifiers and dimensions; every created pallet gets length, width,
	 * height and weight 1.
	 */
	public Item createItem(String tuId, int type, boolean[] typeFlags1, boolean[] typeFlags2, int length, int width, int height,
			int weight) {
		Pallet pallet = new Pallet(core);
		pallet.setLength(1);
		pallet.setWidth(1);
		pallet.setHeight(1);
		pallet.setWeight(1);
		return pallet;
	}
}
