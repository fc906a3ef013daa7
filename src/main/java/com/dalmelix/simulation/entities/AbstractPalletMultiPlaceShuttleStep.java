package com.dalmelix.simulation.entities;

import java.io.Serializable;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

/**
 * One step of a multi place pallet shuttle: take an item from (input) or hand it to an entity, at
 * the given shuttle place, possibly in parallel with the previous step.
 */
public class AbstractPalletMultiPlaceShuttleStep implements Serializable {

	private static final long serialVersionUID = 1L;

	private Entity entity;

	private Item item;

	private boolean input;

	private int place;

	private boolean parallel;

	public AbstractPalletMultiPlaceShuttleStep() {
	}

	public AbstractPalletMultiPlaceShuttleStep(Entity entity, Item item, boolean input, int place, boolean parallel) {
		this.entity = entity;
		this.item = item;
		this.input = input;
		this.place = place;
		this.parallel = parallel;
	}

	public Entity getEntity() {
		return entity;
	}

	public Item getItem() {
		return item;
	}

	public boolean isInput() {
		return input;
	}

	public int getPlace() {
		return place;
	}

	public boolean isParallel() {
		return parallel;
	}

	@Override
	public String toString() {
		return "AbstractPalletMultiPlaceShuttleStep [entity=" + (entity == null ? null : entity.getId()) + ", item="
				+ (item == null ? null : item.getId()) + ", input=" + input + ", place=" + place + ", parallel=" + parallel + "]";
	}
}
