/*
 * Models a pallet conveyor that lifts an arriving pallet off and leaves an empty copy in its
 * place, then drops the original back down once that copy has left. onInput schedules a
 * LiftedUpEvent after liftTime. onLiftedUp parks the pallet in buffer and adds the empty clone.
 * onOutput then schedules a DroppedDownEvent after dropTime, and onDroppedDown restores the
 * original. Input and output are refused while lifting or dropping, and nextOutputPort routes by
 * whether the first pallet is empty.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DroppedDownEvent;
import com.dalmelix.simulation.events.LiftedUpEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;
import java.awt.Graphics;

public class PalletExchanger extends PalletConveyor implements ILifter
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both delays are added to core.now() when the lift and drop events are scheduled.
	 */
	protected int liftTime = 2500;
	protected int dropTime = 2500;

	protected int emptyOutputPort = 0;
	protected int loadedOutputPort = 0;

	/**
	 * Holds the original pallet between lift and drop; it is drawn separately and set back to null
	 * on reset and on drop.
	 */
	@RuntimeState
	protected transient Pallet buffer;

	@RuntimeState
	protected transient boolean lifting;

	@RuntimeState
	protected transient boolean dropping;

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();

		setIntegerProperty("liftTime", liftTime, 0, "Exchanger");
		setIntegerProperty("dropTime", dropTime, 0, "Exchanger");
		setIntegerProperty("emptyOutputPort", emptyOutputPort, 0, "Exchanger");
		setIntegerProperty("loadedOutputPort", loadedOutputPort, 0, "Exchanger");
	}

	@Override
	public void onPropertiesChanged()
	{
		liftTime = getIntegerProperty("liftTime");
		dropTime = getIntegerProperty("dropTime");
		emptyOutputPort = getIntegerProperty("emptyOutputPort");
		loadedOutputPort = getIntegerProperty("loadedOutputPort");

		super.onPropertiesChanged();
	}

	@Override
	public Object clone()
	{
		try
		{
			return (PalletExchanger) super.clone();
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
		super.onInput(input, item);

		core.logInfo(this, "lifting up pallet " + item);

		lifting = true;
		LiftedUpEvent event = new LiftedUpEvent();
		event.setTime(core.now() + liftTime);
		event.setLifter(this);
		event.setItem(item);
		core.addEvent(event);
	}

	@Override
	public void onOutput(Entity output, Item item)
	{
		super.onOutput(output, item);

		// A drop is scheduled only when a pallet was lifted, so outputs without a buffered pallet
		// just pass through.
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
		lifting = false;
		buffer = (Pallet) item;

		// The real pallet is taken off the conveyor and replaced by an empty, unannounced clone
		// with no TT1510, and that clone is what travels on.
		items.remove(item);

		Pallet pallet = (Pallet) item.clone();
		pallet.setEmpty(true);
		pallet.setAnnounced(false);
		pallet.setTT1510(null);
		items.add(pallet);

		triggerEntity();
		triggerInputs();
		triggerObservers();
		handleOpcuaStatusUpdate();
	}

	@Override
	public void onDroppedDown(Item item)
	{
		dropping = false;
		buffer = null;

		// All items are cleared before the original is put back, so the conveyor holds just that
		// pallet.
		items.clear();
		items.add(item);

		// Completion handling for the restored pallet runs only when destinationPointInput is set.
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
		Pallet pallet = (Pallet) getFirstItem();
		if (pallet != null)
		{
			// Empty pallets, such as the clone, go to emptyOutputPort and loaded ones to
			// loadedOutputPort; with no pallet the result is -1.
			if (pallet.isEmpty())
			{
				return emptyOutputPort;
			}
			else
			{
				return loadedOutputPort;
			}
		}

		return -1;
	}

	@Override
	public boolean isUtilized()
	{
		return super.isUtilized() || lifting || dropping;
	}

	@Override
	public boolean readyForInput(Entity input, Item item)
	{
		// Both readiness checks return false during a lift or drop, whatever the base class would
		// say.
		if (!lifting && !dropping)
		{
			return super.readyForInput(input, item);
		}

		return false;
	}

	@Override
	public boolean readyForOutput(Entity output, Item item)
	{
		if (!lifting && !dropping)
		{
			return super.readyForOutput(output, item);
		}

		return false;
	}

	@Override
	public Color getBackgroundColor()
	{
		// Colour priority is error first, then busy during a lift or drop, then having an order,
		// then having an item, else idle.
		if (isError())
		{
			return core.entityErrorColor;
		}
		else
		{
			if (lifting || dropping)
			{
				return core.entityBusyColor;
			}
			else
			{
				if (hasOrder())
				{
					return core.entityOccupiedColor2;
				}
				else
				{
					if (hasItem())
					{
						return core.entityOccupiedColor1;
					}
					else
					{
						return getBackgroundColorIdle();
					}
				}
			}
		}
	}

	@Override
	public void onItemsDraw(Graphics g, Viewport viewport, boolean randomColors, double minx, double miny, double maxx, double maxy)
	{
		super.onItemsDraw(g, viewport, randomColors, minx, miny, maxx, maxy);

		// The buffered pallet is not in items, so it is drawn here when it is visible within the
		// given bounds.
		if (buffer != null)
		{
			if (buffer.visible(minx, miny, maxx, maxy))
			{
				buffer.onDraw(g, viewport, randomColors);
			}
		}
	}

	public int getLiftTime()
	{
		return liftTime;
	}

	public void setLiftTime(int liftTime)
	{
		this.liftTime = liftTime;
	}

	public int getDropTime()
	{
		return dropTime;
	}

	public void setDropTime(int dropTime)
	{
		this.dropTime = dropTime;
	}

	public int getEmptyOutputPort()
	{
		return emptyOutputPort;
	}

	public void setEmptyOutputPort(int emptyOutputPort)
	{
		this.emptyOutputPort = emptyOutputPort;
	}

	public int getLoadedOutputPort()
	{
		return loadedOutputPort;
	}

	public void setLoadedOutputPort(int loadedOutputPort)
	{
		this.loadedOutputPort = loadedOutputPort;
	}

	public Pallet getBuffer()
	{
		return buffer;
	}

	public void setBuffer(Pallet buffer)
	{
		this.buffer = buffer;
	}
}
