package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.ConvertedDownEvent;
import com.dalmelix.simulation.events.ConvertedUpEvent;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;

/**
 * Conveyor that converts a pallet up before passing it on when the entities it came from and goes
 * to are offset on both axes, and converts down again once it is empty.
 */
public class PalletConverter extends PalletConveyor implements IConverter
{
	private static final long serialVersionUID = 1L;

	/**
	 * Converter parameter: Time of pallet conversion
	 */
	protected int convertTime = 2500;
	
	/**
	 * State variable: Pallet is being converted
	 */
	@RuntimeState
	protected transient boolean converting;

	/**
	 * State variable: Pallet was converted up
	 */
	@RuntimeState
	protected transient boolean convertedUp;

	/**
	 * State variable: Pallet was converted down
	 */
	@RuntimeState
	protected transient boolean convertedDown;
	
	/**
	 * State variable: Last input port
	 */
	@RuntimeState
	protected transient int lastInputPort;
	
	@Override
	public Object clone()
	{
		try
		{
			return (PalletConverter) super.clone();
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
		// The minimum of 0 lets the conversion complete at the same simulation time it was
		// scheduled.
		setIntegerProperty("convertTime", convertTime, 0, "Converter");
	}

	@Override
	public void onPropertiesChanged()
	{
		convertTime = getIntegerProperty("convertTime");
		super.onPropertiesChanged();
	}

	@Override
	public void onReset()
	{
		super.onReset();
		converting = false;
		convertedUp = false;
		// Starting in the down position keeps the empty branch of onTrigger from scheduling a down
		// conversion right after a reset.
		convertedDown = true;
		lastInputPort = -1;
	}
	
	@Override
	public void onInput(Entity input, Item item)
	{
		super.onInput(input, item);
		// Each new pallet resets the flags, so the up branch in onTrigger can run once for it.
		converting = false;
		convertedUp = false;
		convertedDown = true;
		lastInputPort = getInputPort(input);
	}

	@Override
	public void onConvertedUp()
	{
		converting = false;
		convertedUp = true;
		triggerEntity();
		// Outputs are triggered so the pallet, now converted up, can leave.
		triggerOutputs();
		triggerObservers();
	}

	@Override
	public void onConvertedDown()
	{
		converting = false;
		convertedDown = true;
		triggerEntity();
		// Inputs are triggered because the empty converter can take the next pallet.
		triggerInputs();
		triggerObservers();
	}
	
	@Override
	public void onTrigger(Entity from)
	{
		// Converts up at most once per pallet: convertedUp stays true until the next onInput.
		if (!isError() && hasItem() && !inTransfer() && !isConverting() && !isConvertedUp() && requireConverting(getFirstItem()))
		{
			setConverting(true);
			// Clearing convertedDown makes the second branch schedule a down conversion once the
			// pallet has left.
			setConvertedDown(false);
			ConvertedUpEvent event = new ConvertedUpEvent();
			event.setTime(core.now() + convertTime);
			event.setConverter(this);
			core.addEvent(event);
		}
		if (!isError() && !hasItem() && !inTransfer() && !isConverting() && !isConvertedDown())
		{
			setConverting(true);
			ConvertedDownEvent event = new ConvertedDownEvent();
			event.setTime(core.now() + convertTime);
			event.setConverter(this);
			core.addEvent(event);
		}
		// Runs after the flags are set, so readyForInput and readyForOutput already refuse while a
		// conversion is pending.
		super.onTrigger(from);
	}
	
	/**
	 * True only if the last input and the next output are more than half this entity's size apart
	 * on both axes. With sizex and sizey 1.3 the threshold is 0.65: dx 1.5 and dy 1.5 need
	 * converting, dx 1.5 and dy 0 do not. If either entity is null, no conversion is needed.
	 */
	public boolean requireConverting(Item item)
	{
		int outputPort = this.nextOutputPort(item);
		Entity output = this.getOutputEntity(outputPort);
		Entity input = this.getInputEntity(lastInputPort);
		if (input != null && output != null)
		{
			double thresholdx = this.getSizex() / 2.0;
			double thresholdy = this.getSizey() / 2.0;
			double dx = Math.abs(input.getPosx() - output.getPosx());
			double dy = Math.abs(input.getPosy() - output.getPosy());
			if (dx > thresholdx && dy > thresholdy)
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isUtilized()
	{
		return super.isUtilized() || isConverting();
	}
	
	@Override
	public boolean readyForInput(Entity input, Item item)
	{
		// No transfer starts while the converter is moving.
		if (converting)
		{
			return false;
		}
		return super.readyForInput(input, item);
	}
	
	@Override
	public boolean readyForOutput(Entity output, Item item)
	{
		if (converting)
		{
			return false;
		}
		return super.readyForOutput(output, item);
	}

	@Override
	public Color getBackgroundColor()
	{
		if (converting)
		{
			return core.entityBusyColor;
		}
		return super.getBackgroundColor();
	}
	
	/**
	 * Get convert time
	 * 
	 * @return Convert time
	 */
	public int getConvertTime()
	{
		return convertTime;
	}

	/**
	 * Set convert time
	 * 
	 * @param convertTime Convert time
	 */
	public void setConvertTime(int convertTime)
	{
		this.convertTime = convertTime;
	}

	/**
	 * Return if pallet(s) is being converted
	 * 
	 * @return Pallet is being converted
	 */
	public boolean isConverting()
	{
		return converting;
	}

	/**
	 * Set if pallet(s) is being converted
	 * 
	 * @param converting Pallet is being converted
	 */
	public void setConverting(boolean converting)
	{
		this.converting = converting;
	}

	/**
	 * Return if pallet(s) was converted up
	 * 
	 * @return Pallet was converted up
	 */
	public boolean isConvertedUp()
	{
		return convertedUp;
	}

	/**
	 * Set if pallet(s) was converted up
	 * 
	 * @param convertedUp Pallet was converted up
	 */
	public void setConvertedUp(boolean convertedUp)
	{
		this.convertedUp = convertedUp;
	}

	/**
	 * Return if pallet(s) was converted down
	 * 
	 * @return Pallet was converted down
	 */
	public boolean isConvertedDown()
	{
		return convertedDown;
	}

	/**
	 * Set if pallet(s) was converted down
	 * 
	 * @param convertedDown Pallet was converted down
	 */
	public void setConvertedDown(boolean convertedDown)
	{
		this.convertedDown = convertedDown;
	}

	/**
	 * Get last input port
	 * 
	 * @return Last input port
	 */
	public int getLastInputPort()
	{
		return lastInputPort;
	}

	/**
	 * Set last input port
	 * 
	 * @param lastInputPort Last input port
	 */
	public void setLastInputPort(int lastInputPort)
	{
		this.lastInputPort = lastInputPort;
	}
}
