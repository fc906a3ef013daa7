/*
 * Deprecated SRM for bins: the constructor sets its size and travel, lift and fork motion
 * defaults, with zero positioning time. createItem turns a TT141x TU block into a Bin, copying id,
 * type, dimensions and weight. onValidate keeps the superclass checks and always appends a
 * deprecation message pointing to BinSRM2.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.ValidationMessage;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT141xTUBlock;

import java.util.List;

/**
 * An SRM for handling bins.
 */
@Deprecated
public class BinSRM extends AbstractSRM
{
	private static final long	serialVersionUID	= 1L;

	public BinSRM()
	{
		sizex = 0.80;
		sizey = 0.80;
		sizez = 0.80;

		travelSpeed = 5;
		travelAcceleration = 3;
		liftSpeed = 4;
		liftAcceleration = 4;
		positioningTime = 0;
		forkSpeed = 1.5;
	}

	@Override
	public String getCategory()
	{
		return "Bin";
	}

	@Override
	public Item createItem(TT141xTUBlock tu)
	{
		Bin bin = new Bin(core);
		bin.setId(tu.getTuId());
		bin.setType(tu.getTuType());
		bin.setLength(tu.getLength());
		bin.setWidth(tu.getWidth());
		bin.setHeight(tu.getHeight());
		bin.setWeight(tu.getWeight());
		return bin;
	}

	@Override
	public double detailsScale()
	{
		return 75;
	}

	@Override
	public void onValidate(List<ValidationMessage> results)
	{
		super.onValidate(results);

		// Added on every validation, regardless of configuration.
		results.add(new ValidationMessage(this, "deprecated", "BinSRM entities are deprecated, use BinSRM2 instead"));
	}
}
