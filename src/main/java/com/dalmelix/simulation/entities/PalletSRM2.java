/*
 * Pallet SRM entity built on AbstractSRM2. The constructor sets a single-place, non-inverted
 * geometry and default motion timings. createItem maps raw TU fields into a Pallet, and onInput
 * clears the arriving pallet's TT0810 reference. The wipRelevant flag moves between field and
 * property sheet in two directions: onAttributesChanged copies field to property, and
 * onPropertiesChanged copies property to field.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.PropertyTooltip;

/** 
 * Represents a simple SRM for pallet unit loads.
 */
public class PalletSRM2 extends AbstractSRM2 {

	private static final long serialVersionUID = 1L;
	
	/**
	 * NON_DEFAULT means the flag is written to JSON only when it is true, so a model with it off
	 * leaves it out.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip("relevant for the WMS Warehouse Information Pool")
	protected boolean wipRelevant;
	
	public PalletSRM2() {
		// default SRM dimensions
		sizex = 1.3;
		sizey = 1.3;
		sizez = 1.3;
		placesx = 1;
		placesy = 1;
		placesz = 1;

		invertx = false;
		inverty = false;
		invertz = false;
		
		// move speed moving a load
		travelSpeed = 4.0;
		travelAcceleration = 0.8;
		liftSpeed = 0.6;
		liftAcceleration = 0.6;
		positioningTime = 500;
		forkSpeed = 1.4;
		forkAcceleration = 0.6;
		itemRotation = 0.0;
		
		movementOptions = 0;
		missingSignalTimeout = 5000;
		checkForkPlace = true;
	}

	@Override
	public String getCategory() {
		return "Pallet";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		
		setBooleanProperty("wipRelevant", this.wipRelevant, WMSPROPERTIES_CATEGORY);
	}

	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		
		wipRelevant = this.getBooleanProperty("wipRelevant");
	}

	@Override
	public Item createItem(String tuId, int type, boolean[] typeFlags1, boolean[] typeFlags2, int length, int width, int height, int weight) {
		Pallet pallet = new Pallet(core);
		pallet.setId(tuId);
		pallet.setType(type);
		// typeFlags1 needs at least three entries and typeFlags2 at least two, or the indexing
		// throws.
		pallet.setEmpty(typeFlags1[0]);
		pallet.setStack(typeFlags1[1]);
		pallet.setCage(typeFlags1[2]);
		pallet.setOneway(typeFlags2[0]);
		pallet.setUnderlayed(typeFlags2[1]);
		pallet.setLength(length);
		pallet.setWidth(width);
		pallet.setHeight(height);
		pallet.setWeight(weight);
		return pallet;
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		
		Pallet pallet = (Pallet)item;
		// The cast assumes every item entering this SRM is a Pallet; any other Item throws
		// ClassCastException after the parent has already handled the input.
		pallet.setTT0810(null);
	}

	public boolean isWipRelevant() {
		return wipRelevant;
	}
}
