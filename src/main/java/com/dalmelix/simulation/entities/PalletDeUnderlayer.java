package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DroppedDownEvent;
import com.dalmelix.simulation.events.LiftedUpEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Lifts an incoming pallet into a buffer, puts an empty pallet in its place, and drops the
 * buffered pallet back down once the empty one has been output.
 */
public class PalletDeUnderlayer extends PalletConveyor implements ILifter
{
	private static final long serialVersionUID = 1L;

	/**
	 * Deunderlayer parameter: Time of lifting pallet up
	 */
	protected int liftTime;

	/**
	 * Deunderlayer parameter: Time of dropping pallet down
	 */
	protected int dropTime;

	/**
	 * State variable: Pallet in buffer
	 */
	@RuntimeState
	protected transient Pallet buffer;

	/**
	 * State variable: Pallet is being lifted up
	 */
	@RuntimeState
	protected transient boolean lifting;

	/**
	 * State variable: Pallet is being dropped down
	 */
	@RuntimeState
	protected transient boolean dropping;
	
	public PalletDeUnderlayer()
	{
		sourcePoint = true;
		destinationPointInput = true;
		// With no default output port, nextOutputPort decides the route.
		defaultOutputPort = -1;
		liftTime = 5000;
		dropTime = 5000;
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		setIntegerProperty("liftTime", liftTime, 0, "Underlayer");
		setIntegerProperty("dropTime", dropTime, 0, "Underlayer");
	}

	@Override
	public void onPropertiesChanged()
	{
		liftTime = getIntegerProperty("liftTime");
		dropTime = getIntegerProperty("dropTime");
		super.onPropertiesChanged();
	}	

	@Override
	public Object clone()
	{
		try
		{
			return (PalletDeUnderlayer) super.clone();
		}
		catch (Exception e)
		{
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onReset()
	{
		super.onReset();
		buffer = null;
		lifting = false;
		dropping = false;
	}

	@Override
	public void onInput(Entity input, Item item)
	{
		/* Put all pallets to input buffer at first */
		this.addItem(input, item);
		
		/* Handle message exchange */
		Pallet pallet = (Pallet) item;
		if (announcementPoint)
		{
			handleAnnouncement(pallet);
		}
		if (infoPointInput)
		{
			handleInfo(pallet);
		}

		/* Start the process for order */
		if (hasDeUnderlayerOrder(pallet))
		{
			core.logInfo(this, "lifting up pallet " + pallet);
			lifting = true;
			LiftedUpEvent event = new LiftedUpEvent();
			event.setTime(core.now() + liftTime);
			event.setLifter(this);
			event.setItem(pallet);
			core.addEvent(event);
		}
		triggerEntity();
		triggerOutputs();
		triggerObservers(item, null);
	}

	@Override
	public void onOutput(Entity output, Item item)
	{
		super.onOutput(output, item);
		// Once the empty pallet has been output, the buffered pallet is dropped down.
		if (buffer != null)
		{
			core.logInfo(this, "dropping down pallet " + buffer);
			dropping = true;
			DroppedDownEvent event = new DroppedDownEvent();
			event.setTime(core.now() + dropTime);
			event.setLifter(this);
			event.setItem(buffer);
			core.addEvent(event);
		}
	}

	@Override
	public void onLiftedUp(Item item)
	{
		/* Keep the lifted pallet in the buffer
		   and put a new empty pallet in its place */
		lifting = false;
		buffer = (Pallet) item;
		// The lifted pallet leaves the items, so only the empty pallet can be transferred while
		// the other one is buffered.
		items.remove(item);
		Pallet pallet = new Pallet(core);
		pallet.setEntity(this);
		pallet.setId(palletId);
		pallet.setType(palletType);
		pallet.setSizex(buffer.getSizex());
		pallet.setSizey(buffer.getSizey());
		pallet.setSizez(buffer.getSizez());
		pallet.setEmpty(true);
		pallet.setOneway(false);
		pallet.setUnderlayed(false);
		pallet.setAnnounced(false);
		pallet.setRotation(buffer.getRotation());
		items.add(pallet);
		triggerEntity();
		triggerInputs();
		triggerObservers();
	}

	@Override
	public void onDroppedDown(Item item)
	{
		dropping = false;
		buffer = null;
		// Clearing the items first makes the dropped pallet the only item.
		items.clear();
		items.add(item);
		if (destinationPointInput)
		{
			handleCompletion((Pallet) item);
		}
		triggerEntity();
		triggerOutputs();
		triggerObservers();
	}

	@Override
	public int nextOutputPort()
	{
		// While a pallet is buffered, the empty pallet always goes out through port 0.
		if (buffer != null)
		{
			return 0;
		}
		return super.nextOutputPort();
	}

	public boolean hasDeUnderlayerOrder(Pallet pallet)
	{
		TT1510 tt1510 = pallet.getTT1510();
		return tt1510 == null || tt1510.getDestinationID().equals(getAliasId());
	}

	@Override
	public boolean isUtilized()
	{
		return super.isUtilized() || lifting || dropping;
	}

	@Override
	public boolean readyForInput(Entity input, Item item)
	{
		if (lifting || dropping)
		{
			return false;
		}
		return super.readyForInput(input, item);
	}

	@Override
	public boolean readyForOutput(Entity output, Item item)
	{
		if (lifting || dropping)
		{
			return false;
		}
		return super.readyForOutput(output, item);
	}

	@Override
	public Color getBackgroundColor()
	{
		if (isError())
		{
			return core.entityErrorColor;
		}
		if (lifting || dropping)
		{
			return core.entityBusyColor;
		}
		if (hasOrder())
		{
			return core.entityOccupiedColor2;
		}
		if (hasItem())
		{
			return core.entityOccupiedColor1;
		}
		return this.getBackgroundColorIdle();
	}

	@Override
	public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy)
	{
		super.onItemsDraw(g, viewport, randomColors, minx, miny, maxx, maxy);
		// The buffered pallet is drawn separately because it is no longer in the items.
		if (buffer != null)
		{
			if (!buffer.visible(minx, miny, maxx, maxy))
			{
				return;
			}
			buffer.onDraw(g, viewport, randomColors);
		}
	}

	/**
	 * Get lift time
	 * 
	 * @return Lift time
	 */
	public int getLiftTime()
	{
		return liftTime;
	}

	/**
	 * Set lift time
	 * 
	 * @param liftTime Lift time
	 */
	public void setLiftTime(int liftTime)
	{
		this.liftTime = liftTime;
	}

	/**
	 * Get drop time
	 * 
	 * @return Drop time
	 */
	public int getDropTime()
	{
		return dropTime;
	}

	/**
	 * Set drop time
	 * 
	 * @param dropTime Drop time
	 */
	public void setDropTime(int dropTime)
	{
		this.dropTime = dropTime;
	}

	/**
	 * Return pallet buffered inside of the deunderlayer
	 * 
	 * @return Pallet is buffered
	 */
	public Pallet getBuffer()
	{
		return buffer;
	}

	/**
	 * Set pallet buffered inside of the deunderlayer
	 * 
	 * @param buffer Pallet is buffered
	 */
	public void setBuffer(Pallet buffer)
	{
		this.buffer = buffer;
	}

	/**
	 * Return if pallet is being lifted up
	 * 
	 * @return Pallet is being lifted
	 */
	public boolean isLifting()
	{
		return lifting;
	}

	/**
	 * Set if pallet is being lifted up
	 * 
	 * @param lifting Pallet is being lifted
	 */
	public void setLifting(boolean lifting)
	{
		this.lifting = lifting;
	}

	/**
	 * Return if pallet is being dropped down
	 * 
	 * @return Pallet is being dropped
	 */
	public boolean isDropping()
	{
		return dropping;
	}

	/**
	 * Set if pallet is being dropped down
	 * 
	 * @param dropping Pallet is being dropped
	 */
	public void setDropping(boolean dropping)
	{
		this.dropping = dropping;
	}
}
