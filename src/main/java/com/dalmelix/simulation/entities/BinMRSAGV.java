/*
 * Bin-category MRS vehicle that sets default size and motion values and builds placeholder Bin
 * items.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Bin;

public class BinMRSAGV extends AbstractMRSAGV {

	private static final long serialVersionUID = 1L;

	public BinMRSAGV() {
		sizex = 0.8;
		sizey = 0.8;
		sizez = 0.8;
		travelSpeed = 5d;
		travelAcceleration = 3d;
		liftSpeed = 4d;
		liftAcceleration = 4d;
		positioningTime = 500;
		forkSpeed = 2.2d;
		forkAcceleration = 5d;
		itemRotation = 0d;
	}

	@Override
	public String getCategory() {
		return "Bin";
	}

	/**
	 * Ignores every argument and returns a new Bin whose length, width, height and weight are all
	 * 1, with no id set.
	 */
	@Override
	public Item createItem(String tuId, int type, boolean[] typeFlags1,
			boolean[] typeFlags2, int length, int width, int height, int weight) {
		Bin bin = new Bin(core);
		bin.setLength(1);
		bin.setWidth(1);
		bin.setHeight(1);
		bin.setWeight(1);
		return bin;
	}

}
