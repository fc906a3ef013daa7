package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.StackedEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT10;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A bin conveyor that takes in bins one at a time. Once stackSize bins are collected, a single
 * stack bin replaces them.
 */
public class TT10BinStacker extends TT10BinConveyor implements IStacker {

	private static final long serialVersionUID = 1L;
	
	protected int stackTime = 2500;
	protected boolean autoStack = true;
	protected int stackSize = 10;
	
	/**
	 * Runtime state, cleared in onReset.
	 */
	protected transient int currentSize;
	protected transient boolean stacking;
	
	public TT10BinStacker() {
		
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		
		setIntegerProperty("stackTime", stackTime, 0, "Stacker");
		setBooleanProperty("autoStack", autoStack, "Stacker");
		setIntegerProperty("stackSize", stackSize, 1, "Stacker");
	}

	@Override
	public void onPropertiesChanged() {
		stackTime = getIntegerProperty("stackTime");
		autoStack = getBooleanProperty("autoStack");
		stackSize = getIntegerProperty("stackSize");
		
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone() {
		try {
			return (TT10BinStacker)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	@Override
	public void onReset() {
		super.onReset();
		currentSize = 0;
		stacking = false;
	}

	/**
	 * Replaces the base input handling instead of extending it.
	 */
	@Override
	public void onInput(Entity input, Item item) {
		// add the bin to the conveyor
		addItem(input, item);
		
		Bin bin = (Bin)item;
		
		// check to see if this is an info point
		if (infoPointInput) {
			handleInfo(bin);
		}
		
		// check to see if the bin is marked for stacking
		if (hasStackOrder(bin)) {
			// schedule the stacking event
			stacking = true;
			
			// While stacking is set, both input and output are refused, so the bin stays in place
			// until onStacked runs stackTime later. With autoStack on, stacks also qualify; for a
			// stack, the event only clears the busy flag.
			StackedEvent event = new StackedEvent();
			event.setTime(core.now() + stackTime);
			event.setStacker(this);
			event.setItem(bin);
			core.addEvent(event);
		}
		
		// check to see if the bin is to leave the unit here
		if (destinationPointInput) {
			handleCompletion(bin);
		}
		
		// re-evaluate this entity
		triggerEntity();
		
		// trigger downstream conveyors to accept the bin if available
		triggerOutputs();

		// notify observers of the new item
		triggerObservers(item, null);		
	}
	
	/**
	 * Each plain bin is removed and counted. With stackSize 10, bins one to nine disappear, the
	 * tenth produces one stack bin, and the count restarts at 0. Because the test is >=, a stack
	 * is also made if stackSize was lowered below the current count.
	 */
	@Override
	public void onStacked(Item item) {
		Bin bin = (Bin)item;
		
		stacking = false;
		
		if (bin.isStack()) {
			// bin is already a stack, nothing to do
		} else {
			// increase number of stacked bins
			currentSize++;
			
			// delete old bin
			delItem(null, bin);

			// check if stack is full
			if (currentSize >= stackSize) {
				// Built from the configured bin attributes, with binId used unchanged as the id.
				bin = new Bin(core);
				bin.setId(binId);
				bin.setType(binType);
				bin.setSizex(binSizex);
				bin.setSizey(binSizey);
				bin.setSizez(binSizez);
				bin.setRotation(binRotation);
			
				bin.setEmpty(false);
				bin.setStack(true);
				bin.setEntity(this);
				
				addItem(null, bin);

				// reset
				currentSize = 0;
				
				// announce the new stack if this is an announcement point
				if (announcementPoint) {
					handleAnnouncement(bin);
				}
			}
		}
		
		// re-evaluate this entity
		triggerEntity();

		// trigger upstream conveyors to unlock
		triggerInputs();
		
		// trigger downstream conveyors
		triggerOutputs();

		// trigger observers watching for items to enter/leave
		triggerObservers();
	}

	@Override
	public boolean isUtilized() {
		return super.isUtilized() || stacking;
	}
	
	@Override
	public boolean readyForInput(Entity input, Item item) {
		if (stacking) {
			return false;
		}
		
		return super.readyForInput(input, item);
	}
		
	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if (stacking) {
			return false;
		}
		
		return super.readyForOutput(output, item);
	}

	public boolean hasStackOrder(Bin bin) {
		// With autoStack off, only bins whose TT10 names this entity's alias as destination are
		// stacked.
		TT10 tt10 = bin.getTT10();
		return (autoStack || 
			(tt10 != null && tt10.getDestinationConveyerID().equals(getAliasId())));
	}
	
	@Override
	public Color getBackgroundColor() {
		if (isError()) {
			return core.entityErrorColor;
		}
		
		if (stacking) {
			return core.entityBusyColor;
		}
		
		if (hasOrder()) {
			return core.entityOccupiedColor2;
		}
		
		if (hasItem()) {
			return core.entityOccupiedColor1;
		}
		
		return getBackgroundColorIdle();
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);

		if (viewport.showDetails(core)) {
			// Centres the count label on the entity by shifting left half its width and moving the
			// baseline to centre it vertically.
			int x = viewport.transformXToViewport(getInterpolatedPosx());
			int y = viewport.transformYToViewport(getInterpolatedPosy());
			String s = "[" + currentSize + "/" + stackSize + "]";
			
			g.setColor(getForegroundColor());
			
			FontMetrics metrics = g.getFontMetrics();
			x -= metrics.stringWidth(s) / 2;
			y -= metrics.getHeight() / 2;
			y += metrics.getAscent();
			
			g.drawString(s, x, y);
		}
	}

	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>" +
				"currentSize=" + getCurrentSize();
	}
	
	public int getStackTime() {
		return stackTime;
	}

	public void setStackTime(int stackTime) {
		this.stackTime = stackTime;
	}

	public boolean isAutoStack() {
		return autoStack;
	}

	public void setAutoStack(boolean autoStack) {
		this.autoStack = autoStack;
	}

	public int getStackSize() {
		return stackSize;
	}

	public void setStackSize(int stackSize) {
		this.stackSize = stackSize;
	}
	
	public int getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}
	
	public boolean isStacking() {
		return stacking;
	}

	public void setStacking(boolean stacking) {
		this.stacking = stacking;
	}

}
