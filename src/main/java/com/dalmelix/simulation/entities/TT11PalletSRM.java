/*
 * Configures AbstractTT11SRM for pallets with a 1.3 single-place cell, slower lift and fork motion
 * than the bin variant and fork place checking on, and builds Pallet items from TT11Block data.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT11Block;

public class TT11PalletSRM extends AbstractTT11SRM {

	private static final long serialVersionUID = 1L;

	/* Constructor */

	public TT11PalletSRM() {
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;
		placesx = 1;
		placesy = 1;
		placesz = 1;
		invertx = false;
		inverty = false;
		invertz = false;

		travelSpeed = 4;
		travelAcceleration = 0.8;
		liftSpeed = 0.6;
		liftAcceleration = 0.6;
		positioningTime = 500;
		forkSpeed = 1.4;
		forkAcceleration = 0.6;

		itemRotation = 0;
		movementOptions = 0;
		missingSignalTimeout = 5000;
		checkForkPlace = true;
	}

	/* Implementation methods */

	@Override
	public String getCategory() {
		return "Pallet";
	}

	@Override
	public int getItemTypeAtFork(int fork, int place) {
		// The place argument is ignored; only (fork, 1, 1) is read, and a missing or non-Pallet
		// item yields type 0.
		Item item = getItemAt(fork, 1, 1);
		if (item instanceof Pallet) {
			Pallet pallet = (Pallet) item;
			return pallet.getType();
		}
		return 0;
	}

	@Override
	public Item createItem(TT11Block block) {
		Pallet pallet = new Pallet(core);
		pallet.setId(block.getTuBarcode());
		// Same type info layout as the bin variant: index 7 for empty, index 6 for stack.
		pallet.setEmpty(block.getTypeInfo()[7]);
		pallet.setStack(block.getTypeInfo()[6]);
		return pallet;
	}

}
