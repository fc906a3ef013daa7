/*
 * A bin scanner in a rack that answers rack-coordinate queries through another entity named by its
 * "rackEntity" property, or through its base implementation when no such entity is set. The name
 * is read from properties in onPropertiesChanged and written back in onAttributesChanged, but the
 * entity itself is looked up only in onReset, so delegation starts after a reset. When the
 * scanner's direction number is 13, it sends extra TT13 telegrams. Each bin it outputs produces a
 * removal message for function point 3. A completed bin whose "direction" tag is also 13 produces
 * an additional completion for function point 1 before the base completion handling runs.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.telegrams.ngkp.TT13;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;

/**
 * A bin scanner which is part of a rack. 
 * Rack location lookups are delegated to the configured rack entity if present.
 *
 */
public class BinScannerInRack extends BinScanner
{
	private static final long serialVersionUID = 1L;
	
	@EntityIdReference
	private String rackEntityName;
	
	/**
	 * Resolved rack entity, rebuilt on every reset; while it is null, all three position lookups
	 * fall back to the superclass.
	 */
	private transient IRackLocation rackEntity;
	
	@Override
	public Object clone()
	{
		try
		{
			return (BinScannerInRack) super.clone();
		} 
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);

			return null;
		}
	}
	
	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		
		setStringProperty("rackEntity", rackEntityName, "Rack");		
	}
	
	@Override
	public void onPropertiesChanged()
	{
		super.onPropertiesChanged();
		
		rackEntityName = getStringProperty("rackEntity");
	}
	
	@Override
	public void onReset()
	{
		super.onReset();
		// Cleared first so that a removed rack name does not keep the previously resolved entity;
		// the cast fails with a ClassCastException if the named entity does not implement
		// IRackLocation.
		rackEntity = null;
		
		if (rackEntityName != null)
		{
			rackEntity = (IRackLocation) core.getEntity(rackEntityName);
		}
	}
		
	// **************************************************************
	// IRackLocation
	// **************************************************************

	@Override
	public double getRackLocationPosx(String space, int _aisle, int _x, int _y, int _side, int _depth)
	{
		// Delegation passes every argument through unchanged, so the rack entity's coordinate
		// system is used as is.
		if (rackEntity != null) 
		{
			return rackEntity.getRackLocationPosx(space, _aisle, _x, _y, _side, _depth);
		}
		else
		{
			return super.getRackLocationPosx(space, _aisle, _x, _y, _side, _depth);
		}
	}

	@Override
	public double getRackLocationPosy(String space, int _aisle, int _x, int _y, int _side, int _depth)
	{
		if (rackEntity != null) 
		{
			return rackEntity.getRackLocationPosy(space, _aisle, _x, _y, _side, _depth);
		}
		else
		{
			return super.getRackLocationPosy(space, _aisle, _x, _y, _side, _depth);
		}
	}
	
	@Override
	public double getRackLocationPosz(String space, int _aisle, int _x, int _y, int _side, int _depth) 
	{
		if (rackEntity != null) 
		{
			return rackEntity.getRackLocationPosz(space, _aisle, _x, _y, _side, _depth);
		}
		else
		{
			return super.getRackLocationPosz(space, _aisle, _x, _y, _side, _depth);
		}
	}
	
	@Override
	public void onOutput(Entity output, Item item) 
	{
		super.onOutput(output, item);
		
		// Only scanners configured with direction number 13 report a bin leaving; the telegram is
		// sent after the superclass has handled the output.
		if (directionNumber == 13) 
		{
			sendTuRemovedFromScanner3((Bin) item);
		}
	}

	@Override
	public void handleCompletion(Bin bin)
	{
		// Both the scanner and the bin must carry direction 13; the extra telegram goes out before
		// super.handleCompletion, so it precedes whatever the base class sends.
		if (directionNumber == 13) 
		{
			int direction = bin.getIntegerTag("direction");
			
			if (direction == 13)
			{
				sendAdditionalCompletion13FromScanner1(bin);
			}
		}
		
		super.handleCompletion(bin);
	}

	public void sendAdditionalCompletion13FromScanner1(Bin bin)
	{
		int direction = bin.getIntegerTag("direction");
		
		core.logInfo(this, "handle completion for " + bin + " (" + direction + ") from scanner 1");
		
		String functionPoint = getFormattedFunctionPoint(functionPointNumber, 1);
		String barcode = bin.getStringTag("barcode");

		TT13 tt13 = new TT13();

		int index = 0;
		
		TT13Stripe stripe;
		
		// Splits the barcode into 20-character pieces, one per stripe; for example, a 45-character
		// barcode fills stripe 0 with characters 0–19 and stripe 1 with 20–39, each marked 'b' and
		// '+', and the remaining 5 characters go to stripe 2. The barcode tag must be non-null for
		// length() to work.
		while (true) 
		{
			stripe = tt13.getStripes()[index++];
			stripe.setFunctionPoint(functionPoint);

			if (bin.getTT13() != null) 
			{
				stripe.setOrder(bin.getTT13().getOrder());
				stripe.setOrderExtensions(bin.getTT13().getOrderExtensions());
			}

			// Every stripe, not only the last, carries the order data and the bin's direction as
			// acknowledge.
			stripe.setAcknowledge(direction);
			
			if (barcode.length() <= 20) 
			{
				break;
			} 
			else 
			{
				stripe.setBarcode(barcode.substring(0, 20));
				stripe.setDataFieldIdentifier('b');
				stripe.setTelegramDetail('+');

				barcode = barcode.substring(20);
			}
		}

		// After the loop, stripe is the last one filled; only it gets the formatted remainder and
		// the closing 'B' and '-' markers.
		stripe.setBarcode(getFormattedBarcode(barcode));
		stripe.setDataFieldIdentifier('B');
		stripe.setTelegramDetail('-');
		
		sendTT13(tt13);
	}	

	public void sendTuRemovedFromScanner3(Bin bin)
	{	
		core.logInfo(this, "handle Tu removal for " + bin + " from scanner 3");
		
		// Same stripe layout as the completion above, but for function point 3.
		String functionPoint = getFormattedFunctionPoint(functionPointNumber, 3);
		String barcode = bin.getStringTag("barcode");

		TT13 tt13 = new TT13();
		
		int index = 0;
		
		TT13Stripe stripe;
		
		while (true) 
		{
			stripe = tt13.getStripes()[index++];
			stripe.setFunctionPoint(functionPoint);

			if (bin.getTT13() != null) 
			{
				stripe.setOrder(bin.getTT13().getOrder());
				stripe.setOrderExtensions(bin.getTT13().getOrderExtensions());
			}

			// Acknowledge is the fixed value 211 here instead of the bin's direction tag.
			stripe.setAcknowledge(211);
			
			if (barcode.length() <= 20) 
			{
				break;
			} 
			else 
			{
				stripe.setBarcode(barcode.substring(0, 20));
				stripe.setDataFieldIdentifier('b');
				stripe.setTelegramDetail('+');

				barcode = barcode.substring(20);
			}
		}

		stripe.setBarcode(getFormattedBarcode(barcode));
		stripe.setDataFieldIdentifier('B');
		stripe.setTelegramDetail('-');
		
		sendTT13(tt13);
	}	
}
