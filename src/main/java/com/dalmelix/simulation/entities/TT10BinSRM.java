/*
 * Configures the TT10-driven storage and retrieval machine for bins: its size, a single place in
 * each direction, motion defaults, and how bins are read from and created for TT10 orders.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT10;

public class TT10BinSRM extends AbstractTT10SRM {

	private static final long serialVersionUID = 1L;

	public TT10BinSRM() {
		sizex = 0.8;
		sizey = 0.8;
		sizez = 0.8;
		placesx = 1;
		placesy = 1;
		placesz = 1;
		invertx = false;
		inverty = false;
		invertz = false;
		travelSpeed = 5.0;
		travelAcceleration = 3.0;
		liftSpeed = 4.0;
		liftAcceleration = 4.0;
		positioningTime = 500;
		forkSpeed = 2.2;
		forkAcceleration = 5.0;
		itemRotation = 0.0;
		movementOptions = 0;
		missingSignalTimeout = 5000;
		checkForkPlace = false;
	}
	
	/**
	 * Properties.
	 */

	@Override
	public String getCategory() {
		return "Bin";
	}
	
	/**
	 * Items.
	 */
	
	@Override
	public int getItemTypeAtFork(int fork) {
		// Looks at place (fork, 1, 1); an empty place or a non-bin item yields type 0.
		Item item = getItemAt(fork, 1, 1);
		if (item instanceof Bin) {
			Bin bin = (Bin) item;
			return bin.getType();
		} else {
			return 0;
		}
	}

	@Override
	public Item createItem(TT10 order) {
		Bin bin = new Bin(core);
		bin.setId(order.getTuBarcode());
		// Entries 7 and 6 of the order's type info set the empty and stack flags.
		bin.setEmpty(order.getTypeInfo()[7]);
		bin.setStack(order.getTypeInfo()[6]);
		return bin;
	}

	@Override
	public void handleDefaultOrder(TT10 order, Item item) {
		Bin bin = (Bin) item;
		// Attaching the order lets later entities read it from the bin, as TT10BinDestacker does
		// through getTT10.
		bin.setTT10(order);
	}

}
