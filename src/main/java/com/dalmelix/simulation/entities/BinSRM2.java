/*
 * SRM for bins with an extra flag marking it relevant for the WMS warehouse information pool. The
 * constructor sets size, place layout and motion defaults, including a 500 positioning time and a
 * 5000 missing-signal timeout. wipRelevant is written to a boolean property in the WMS category by
 * onAttributesChanged and read back by onPropertiesChanged after the superclass. createItem builds
 * a Bin from the given TU values, and canHandleTuTypeErrors reports that TU type errors are not
 * handled.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;

/**
 * An SRM for handling bins.
 */
public class BinSRM2 extends AbstractSRM2
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Whether the SRM is relevant for the WMS warehouse information pool (WIP).
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@PropertyTooltip(value = "relevant for the WMS Warehouse Information Pool")
	protected boolean			wipRelevant;

	public BinSRM2()
	{
		sizex = 0.80;
		sizey = 1.60;
		sizez = 0.80;
		placesx = 1;
		placesy = 1;
		// Two places along z, one along x and y.
		placesz = 2;
		invertx = false;
		inverty = false;
		invertz = false;

		travelSpeed = 5;
		travelAcceleration = 3;
		liftSpeed = 4;
		liftAcceleration = 4;
		positioningTime = 500;
		forkSpeed = 2.2;
		forkAcceleration = 5.0;
		itemRotation = 0;
		movementOptions = 0;
		missingSignalTimeout = 5000;
		checkForkPlace = false;
	}

	@Override
	public String getCategory()
	{
		return "Bin";
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();

		setBooleanProperty("wipRelevant", wipRelevant, WMSPROPERTIES_CATEGORY);
	}

	@Override
	public void onPropertiesChanged()
	{
		super.onPropertiesChanged();

		wipRelevant = getBooleanProperty("wipRelevant");
	}

	@Override
	public Item createItem(String tuId, int type, boolean[] typeFlags1, boolean[] typeFlags2, int length, int width, int height, int weight)
	{
		Bin bin = new Bin(core);
		bin.setId(tuId);
		bin.setType(type);
		bin.setLength(length);
		bin.setWidth(width);
		bin.setHeight(height);
		bin.setWeight(weight);
		return bin;
	}

	@Override
	public boolean canHandleTuTypeErrors()
	{
		return false;
	}

	public boolean isWipRelevant()
	{
		return wipRelevant;
	}
}
