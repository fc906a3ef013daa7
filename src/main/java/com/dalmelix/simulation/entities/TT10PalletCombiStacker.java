package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DestackedEvent;
import com.dalmelix.simulation.events.StackedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.telegrams.ngkp.TT10;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A pallet conveyor that both stacks single pallets and breaks stacks back into single empty
 * pallets. currentSize counts pallets held inside the stacker, not items on the conveyor.
 */
public class TT10PalletCombiStacker extends TT10PalletConveyor implements IStacker, IDestacker {

	private static final long serialVersionUID = 1L;

	// stacker modes
	public final static String MODE_IDLE = "IDLE";
	public final static String MODE_STACK = "STACK";
	public final static String MODE_DESTACK = "DESTACK";
	
	protected int stackTime = 2500;
	protected int destackTime = 2500;
	protected boolean autoStack = true;
	protected boolean autoDestack = true;
	protected int stackSize = 10;
	
	/**
	 * Runtime state; onReset clears all of it except release.
	 */
	protected transient boolean stacking;
	protected transient boolean destacking;
	protected transient int currentSize;
	protected transient boolean release;

	public TT10PalletCombiStacker() {
		
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		
		setIntegerProperty("stackTime", stackTime, 0, "Stacker");
		setIntegerProperty("destackTime", destackTime, 0, "Stacker");
		setBooleanProperty("autoStack", autoStack, "Stacker");
		setBooleanProperty("autoDestack", autoDestack, "Stacker");
		setIntegerProperty("stackSize", stackSize, 1, "Stacker");
	}

	@Override
	public void onPropertiesChanged() {
		stackTime = getIntegerProperty("stackTime");
		destackTime = getIntegerProperty("destackTime");
		autoStack = getBooleanProperty("autoStack");
		autoDestack = getBooleanProperty("autoDestack");
		stackSize = getIntegerProperty("stackSize");
		
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone() {
		try {
			return (TT10PalletCombiStacker)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		
		stacking = false;
		destacking = false;
		currentSize = 0;
	}
	
	@Override
	public void onInput(Entity input, Item item) {
		// add the pallet to the conveyor
		addItem(input, item);
		
		Pallet pallet = (Pallet)item;
		
		// check to see if this is an info point
		if (infoPointInput) {
			handleInfo(pallet);
		}
		
		// check to see if the pallet is marked for (and ready for) stacking
		if (hasStackOrder(pallet) && !pallet.isStack()) {
			// schedule the stacking event
			stacking = true;
			
			// Only plain pallets are stacked and only stacks are destacked, so one arrival never
			// starts both. Stacking blocks input and output until onStacked runs.
			StackedEvent event = new StackedEvent();
			event.setTime(core.now() + stackTime);
			event.setStacker(this);
			event.setItem(pallet);
			core.addEvent(event);
		}
		
		// check to see if the pallet is marked for (and ready for) destacking
		if (hasDestackOrder(pallet) && pallet.isStack()) {
			// schedule the destacking event
			destacking = true;
			
			// Destacking blocks input and output until onDestacked runs destackTime later.
			DestackedEvent event = new DestackedEvent();
			event.setTime(core.now() + destackTime);
			event.setDestacker(this);
			event.setItem(pallet);
			core.addEvent(event);
		}
		
		// check to see if pallet is to leave the unit here
		if (destinationPointInput) {
			handleCompletion(pallet);
		}
		
		// re-evaluate this entity
		triggerEntity();
		
		// trigger downstream conveyors to accept the pallet if available
		triggerOutputs();

		// notify observers of the new item
		triggerObservers(item, null);
	}
	
	/**
	 * Each time a pallet leaves, one more single pallet is released from the held count. With
	 * stackSize 10, a destacked stack leaves 9 held, and each later output releases one until none
	 * remain.
	 */
	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		
		// destack the next pallet unless a single pallet is waiting at an input
		if (currentSize > 0 && canDestack()) {
			// create a non stacked pallet
			Pallet next = createDestackedPallet();
			
			// add pallet to conveyor
			addItem(null, next);
			
			// reduce size
			currentSize--;
			
			// announce the new pallet if this is an announcement point
			if (announcementPoint) {
				handleAnnouncement(next);
			}
		}
	}

	/**
	 * Plain pallets are removed and added to currentSize until it reaches stackSize. At that point
	 * one stack pallet replaces them and the count resets to 0.
	 */
	@Override
	public void onStacked(Item item) {
		Pallet pallet = (Pallet)item;
		
		stacking = false;
		
		if (pallet.isStack()) {
			// pallet is already a stack, nothing to do
		} else {
			// increase number of stacked pallets
			currentSize++;
			
			// delete non stacked pallet
			delItem(null, pallet);

			// check if stack is full
			if (currentSize >= stackSize) {
				// create new stacked pallet
				Pallet stack = createStackedPallet();
				
				// add stacked pallet to conveyor
				addItem(null, stack);

				// reset
				currentSize = 0;
				
				// announce the new stack if this is an announcement point
				if (announcementPoint) {
					handleAnnouncement(stack);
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

	/**
	 * A stack adds stackSize and a plain pallet adds one, then one pallet is put out at once. With
	 * stackSize 10 and an empty stacker, an arriving stack gives 0 + 10 - 1 = 9 held.
	 */
	@Override
	public void onDestacked(Item item) {
		Pallet pallet = (Pallet)item;
		
		destacking = false;
		
		if (pallet.isStack()) {
			currentSize += stackSize;
		} else {
			currentSize++;
		}
		
		// delete stacked pallet
		delItem(null, pallet);
		
		// create a non stacked pallet
		Pallet next = createDestackedPallet();
		
		// add new pallet to conveyor
		addItem(null, next);
		
		// reduce size
		currentSize--;
		
		// announce the new pallet if this is an announcement point
		if (announcementPoint) {
			handleAnnouncement(next);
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

	/**
	 * The stack pallet is built from the configured attributes and marked as not empty.
	 */
	public Pallet createStackedPallet() {
		Pallet pallet = new Pallet(core);
		pallet.setId(formatId(palletId));
		pallet.setType(palletType);
		pallet.setSizex(palletSizex);
		pallet.setSizey(palletSizey);
		pallet.setSizez(palletSizez);
		pallet.setRotation(palletRotation);
		
		pallet.setEmpty(false);
		pallet.setStack(true);
		pallet.setCage(false);
		pallet.setOneway(palletOneway);
		pallet.setEntity(this);
		
		return pallet;
	}
	
	/**
	 * A released single pallet is always empty, not a stack and not underlaid.
	 */
	public Pallet createDestackedPallet() {
		Pallet pallet = new Pallet(core);
		pallet.setId(formatId(palletId));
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
		
		return pallet;
	}

	/**
	 * Returns false when any input holds a plain pallet ready to hand over, so that pallet can
	 * enter and be stacked instead of another being released. Every input's first item must be a
	 * Pallet or the cast fails.
	 */
	public boolean canDestack() {
		for (Entity input : inputs) {
			Pallet pallet = (Pallet)input.getFirstItem();
			if (pallet != null && 
					!pallet.isStack() && 
					input.readyForOutput(this, input.getFirstItem())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * palletId is a String.format pattern that receives Item.drawNumber(). A bad pattern is logged
	 * and the id becomes "FormatError".
	 */
	public String formatId(String format) {
		try {
			return String.format(format, Item.drawNumber());
		} catch (Exception e) {
			core.logError(this, "unable to format id: " + e.toString());
			return "FormatError";
		}
	}
	
	@Override
	public boolean isUtilized() {
		return super.isUtilized() || stacking || destacking;
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// A stack is accepted only when nothing is held, and a plain pallet only while fewer than
		// stackSize are held. With stackSize 10 and 9 held after destacking, a plain pallet with a
		// stack order may enter and bring the count back to a full stack.
		Pallet pallet = (Pallet)item;
		if (pallet.isStack() && currentSize > 0) {
			return false;
		}
		if (!pallet.isStack() && currentSize >= stackSize) {
			return false;
		}
		if (stacking || destacking) {
			return false;
		}
		return super.readyForInput(input, item);
	}
	
	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if (stacking || destacking) {
			return false;
		}
		return super.readyForOutput(output, item);
	}
	
	public boolean hasStackOrder(Pallet pallet) {
		// With the auto flags off, a pallet is stacked or destacked only when its TT10 names this
		// entity's alias as destination.
		TT10 tt10 = pallet.getTT10();
		return (autoStack ||
				(tt10 != null && tt10.getDestinationConveyerID().equals(getAliasId())));
	}
	
	public boolean hasDestackOrder(Pallet pallet) {
		TT10 tt10 = pallet.getTT10();
		return (autoDestack ||
				(tt10 != null && tt10.getDestinationConveyerID().equals(getAliasId())));
	}
	
	@Override
	public Color getBackgroundColor() {
		if (isError()) {
			return core.entityErrorColor;
		}
		
		if (stacking || destacking) {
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
				"currentSize=" + currentSize;
	}

	public int getStackTime() {
		return stackTime;
	}

	public void setStackTime(int stackTime) {
		this.stackTime = stackTime;
	}

	public int getDestackTime() {
		return destackTime;
	}

	public void setDestackTime(int destackTime) {
		this.destackTime = destackTime;
	}

	public boolean isAutoStack() {
		return autoStack;
	}

	public void setAutoStack(boolean autoStack) {
		this.autoStack = autoStack;
	}

	public boolean isAutoDestack() {
		return autoDestack;
	}

	public void setAutoDestack(boolean autoDestack) {
		this.autoDestack = autoDestack;
	}

	public int getStackSize() {
		return stackSize;
	}

	public void setStackSize(int stackSize) {
		this.stackSize = stackSize;
	}

	public boolean isStacking() {
		return stacking;
	}

	public void setStacking(boolean stacking) {
		this.stacking = stacking;
	}
	
	public boolean isDestacking() {
		return destacking;
	}

	public void setDestacking(boolean destacking) {
		this.destacking = destacking;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}

	public boolean isRelease() {
		return release;
	}

	public void setRelease(boolean release) {
		this.release = release;
	}
}
