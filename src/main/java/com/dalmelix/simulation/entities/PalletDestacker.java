/*
 * A pallet conveyor that takes in pallets or pallet stacks, removes each after a delay, and then
 * issues empty pallets one at a time from a counted supply. When a destack order applies, onInput
 * schedules a DestackedEvent destackTime later; while destacking is set the entity accepts no
 * input and offers no output. onDestacked adds stackSize to the count for a stack or one for a
 * single pallet, drops the incoming item and creates the first new pallet; each later onOutput
 * creates another while the count is positive. The count and the destacking flag are runtime state
 * that onReset clears.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DestackedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class PalletDestacker extends PalletConveyor implements IDestacker
{
	private static final long serialVersionUID = 1L;
	
	protected int destackTime;
	
	protected boolean autoDestack;
	
	protected int stackSize;

	/**
	 * Number of empty pallets still to be created; createNextPallet decrements it after adding
	 * each pallet.
	 */
	@RuntimeState
	protected transient int currentSize;
	
	@RuntimeState
	protected transient boolean destacking;
	
	public PalletDestacker()
	{
		destackTime = 2500;
		autoDestack = true;
		stackSize   = 10;
	}

	@Override
	public void onAttributesChanged()
	{
		super.onAttributesChanged();
		
		setIntegerProperty("destackTime",destackTime,0,"Stacker");
		setBooleanProperty("autoDestack",autoDestack,"Stacker");
		setIntegerProperty("stackSize",stackSize,1,"Stacker");
	}

	@Override
	public void onPropertiesChanged()
	{
		destackTime = getIntegerProperty("destackTime");
		autoDestack = getBooleanProperty("autoDestack");
		stackSize   = getIntegerProperty("stackSize");
		
		super.onPropertiesChanged();
	}

	@Override
	public Object clone()
	{
		try
		{
			return (PalletDestacker)super.clone();
		}
		catch (Exception e)
		{
			core.logError(this,"unable to clone entity: "+e.toString(),e);
			
			return null;
		}
	}

	@Override
	public void onReset()
	{
		super.onReset();
		
		currentSize = 0;
		destacking = false;
	}

	@Override
	public void onInput(Entity input, Item item)
	{
		Pallet pallet;
		DestackedEvent event;

		// The incoming pallet is held from here on, so it occupies the entity during the whole
		// destack delay.
		addItem(input,item);
		
		pallet = (Pallet)item;
		
		if (infoPointInput)
		{
			handleInfo(pallet);
		}

		// Without a destack order the pallet simply stays like on an ordinary conveyor and can
		// leave through the superclass output logic.
		if (hasDestackOrder(pallet))
		{
			destacking = true;
			
			event = new DestackedEvent();
			
			// E.g. now 10000 with destackTime 2500 schedules the event at 12500.
			event.setTime(core.now()+destackTime);
			
			event.setDestacker(this);
			event.setItem(pallet);
			
			core.addEvent(event);
		}

		if (destinationPointInput)
		{
			handleCompletion(pallet);
		}
		
		triggerEntity();
		triggerOutputs();
		triggerObservers(item,null);
	}

	@Override
	public void onDestacked(Item item)
	{
		Pallet pallet;

		pallet = (Pallet)item;

		destacking = false;
		
		if (pallet.isStack())
		{
			// Trace with stackSize 10: a stack raises the count from 0 to 10, createNextPallet
			// below brings it to 9, and each of the next nine outputs creates one more. A single
			// pallet gives 1, then 0, so it is just replaced by an empty pallet.
			currentSize += stackSize;
		}
		else
		{
			currentSize += 1;
		}

		// A null entity removes the incoming pallet here; the replacement pallets are created
		// fresh, not taken from it.
		delItem(null,pallet);
		
		createNextPallet();
		
		triggerEntity();
		triggerInputs();
		triggerOutputs();
		triggerObservers();
	}
	
	@Override
	public void onOutput(Entity output, Item item)
	{
		super.onOutput(output, item);
		
		// Once the count reaches 0, an output creates nothing more until another destack.
		if (currentSize > 0)
		{
			createNextPallet();
		}
	}
	
	public void createNextPallet()
	{
		Pallet pallet;

		pallet = new Pallet(core);
		
		// The configured palletId is used as a format string and filled with a drawn number
		// through formatId.
		pallet.setId(formatId(palletId));
		pallet.setType(palletType);
		pallet.setSizex(palletSizex);
		pallet.setSizey(palletSizey);
		pallet.setSizez(palletSizez);
		pallet.setRotation(palletRotation);
		pallet.setType(palletType);
		pallet.setEmpty(true);
		pallet.setStack(false);
		pallet.setCage(false);
		pallet.setOneway(palletOneway);
		pallet.setUnderlayed(false);
		pallet.setEntity(this);
		
		addItem(null, pallet);

		currentSize--;

		if (announcementPoint)
		{
			handleAnnouncement(pallet);
		}
	}

	public String formatId(String format)
	{
		try
		{
			// A format that does not fit the drawn number is logged, and the id becomes
			// "FormatError" instead of aborting pallet creation.
			return String.format(format, Item.drawNumber());
		}
		catch (Exception e)
		{
			core.logError(this,"unable to format id: "+e.toString());

			return "FormatError";
		}
	}

	@Override
	public boolean isUtilized()
	{
		return super.isUtilized() || isDestacking();
	}

	@Override
	public boolean readyForInput(Entity input, Item item)
	{
		if (destacking)
			return false;
		else
			return super.readyForInput(input, item);
	}

	@Override
	public boolean readyForOutput(Entity output, Item item)
	{
		if (destacking)
			return false;
		else
			return super.readyForOutput(output, item);
	}

	public boolean hasDestackOrder(Pallet pallet)
	{
		TT1510 tt1510 = pallet.getTT1510();
		
		// autoDestack destacks every incoming pallet; otherwise only a pallet whose order's
		// destination equals this entity's alias id is destacked.
		return autoDestack || (tt1510 != null && tt1510.getDestinationID().equals(getAliasId()));
	}
	
	@Override
	public Color getBackgroundColor()
	{
		// The order of checks sets priority: error over destacking over order over occupied over
		// idle.
		if (isError())
		{
			return core.entityErrorColor;
		}
		else
		if (destacking)
		{
			return core.entityBusyColor;
		}
		else
		if (hasOrder())
		{
			return core.entityOccupiedColor2;
		}
		else
		if (hasItem())
		{
			return core.entityOccupiedColor1;
		}
		else
		{
			return getBackgroundColorIdle();
		}
	}

	@Override
	public void onDraw(Graphics g, Viewport viewport)
	{
		super.onDraw(g, viewport);

		if (viewport.showDetails(core))
		{
			FontMetrics metrics;
			String s;
			int x,y;
			
			x = viewport.transformXToViewport(getInterpolatedPosx());
			y = viewport.transformYToViewport(getInterpolatedPosy());

			// Shows remaining supply against stack size, e.g. "[9/10]" right after a stack is
			// destacked.
			s = "["+currentSize+"/"+stackSize+"]";

			g.setColor(getForegroundColor());
			
			metrics = g.getFontMetrics();
			
			// Centres the label on the entity position: half the text width to the left, and a
			// baseline shifted by ascent minus half the font height.
			x = x-metrics.stringWidth(s)/2;
			y = y-metrics.getHeight()/2+metrics.getAscent();
			
			g.drawString(s, x, y);
		}
	}

	@Override
	public String getToolTip()
	{
		return super.getToolTip()+"<br>currentSize="+getCurrentSize();
	}
	
	public int getDestackTime()
	{
		return destackTime;
	}

	public void setDestackTime(int destackTime)
	{
		this.destackTime = destackTime;
	}

	public boolean isAutoDestack()
	{
		return autoDestack;
	}

	public void setAutoDestack(boolean autoDestack)
	{
		this.autoDestack = autoDestack;
	}

	public int getStackSize()
	{
		return stackSize;
	}

	public void setStackSize(int stackSize)
	{
		this.stackSize = stackSize;
	}

	public int getCurrentSize()
	{
		return currentSize;
	}

	public void setCurrentSize(int currentSize)
	{
		this.currentSize = currentSize;
	}

	public boolean isDestacking()
	{
		return destacking;
	}

	public void setDestacking(boolean destacking)
	{
		this.destacking = destacking;
	}
}
