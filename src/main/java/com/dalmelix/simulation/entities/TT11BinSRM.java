/*
 * Configures AbstractTT11SRM for bins with a 0.8 single-place cell, faster drive values and no
 * fork place check, and builds Bin items from TT11Block data.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT11Block;

public class TT11BinSRM extends AbstractTT11SRM {

	private static final long serialVersionUID = 1L;

	/* Constructor */

	public TT11BinSRM() {
		sizex = 0.8;
		sizey = 0.8;
		sizez = 0.8;
		placesx = 1;
		placesy = 1;
		placesz = 1;
		invertx = false;
		inverty = false;
		invertz = false;

		travelSpeed = 5;
		travelAcceleration = 3;
		liftSpeed = 4;
		liftAcceleration = 4;
		positioningTime = 500;
		forkSpeed = 2.2;
		forkAcceleration = 5;

		itemRotation = 0;
		movementOptions = 0;
		missingSignalTimeout = 5000;
		checkForkPlace = false;
	}

	/* Implementation methods */

	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public int getItemTypeAtFork(int fork, int place) {
		// The place argument is not used; the item at (fork, 1, 1) is read, and 0 is returned when
		// it is not a Bin, including when none is there.
		Item item = getItemAt(fork, 1, 1);
		if (item instanceof Bin) {
			Bin bin = (Bin) item;
			return bin.getType();
		}
		return 0;
	}

	@Override
	public Item createItem(TT11Block block) {
		Bin bin = new Bin(core);
		bin.setId(block.getTuBarcode());
		// Type info index 7 sets the empty flag and index 6 the stack value.
		bin.setEmpty(block.getTypeInfo()[7]);
		bin.setStack(block.getTypeInfo()[6]);
		return bin;
	}

}
