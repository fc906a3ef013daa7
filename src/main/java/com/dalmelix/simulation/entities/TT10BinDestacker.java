/*
 * Turns incoming bins into a supply of new empty bins that are handed out one at a time. A bin
 * arriving in onInput may schedule a DestackedEvent after destackTime, and while that event is
 * pending, destacking blocks both input and output. onDestacked removes the arrived bin, adds
 * stackSize (for a stack) or one (for a single bin) to currentSize, and places the first new bin.
 * Each later onOutput places another bin while currentSize stays above zero. currentSize and
 * destacking are runtime state that onReset clears.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.DestackedEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.ngkp.TT10;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TT10BinDestacker extends TT10BinConveyor implements IDestacker {

	private static final long serialVersionUID = 1L;
	protected int destackTime;
	protected boolean autoDestack;
	protected int stackSize;
	/**
	 * Count of empty bins still to be produced; createNextBin decrements it, so the count never
	 * includes the bin currently on the conveyor.
	 */
	protected transient int currentSize;
	/**
	 * True from the moment a DestackedEvent is scheduled until onDestacked runs for it.
	 */
	protected transient boolean destacking;
	
	public TT10BinDestacker() {
		destackTime = 2500;
		autoDestack = true;
		stackSize = 10;
	}

	/**
	 * Attributes.
	 */

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("destackTime", destackTime, 0, "Stacker");
		setBooleanProperty("autoDestack", autoDestack, "Stacker");
		setIntegerProperty("stackSize", stackSize, 1, "Stacker");
	}

	@Override
	public void onPropertiesChanged() {
		destackTime = getIntegerProperty("destackTime");
		autoDestack = getBooleanProperty("autoDestack");
		stackSize = getIntegerProperty("stackSize");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			return (TT10BinDestacker) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	/**
	 * Reset.
	 */
	
	@Override
	public void onReset() {
		super.onReset();
		currentSize = 0;
		destacking = false;
	}

	/**
	 * Behavior.
	 */
	
	@Override
	public void onInput(Entity input, Item item) {
		addItem(input, item);
		// The cast means every item entering this conveyor must be a Bin.
		Bin bin = (Bin) item;
		if (infoPointInput) {
			handleInfo(bin);
		}
		// With autoDestack on, every arriving bin is destacked; the event carries the bin so
		// onDestacked knows which one to remove.
		if (hasDestackOrder(bin)) {
			destacking = true;
			DestackedEvent event = new DestackedEvent();
			event.setTime(core.now() + destackTime);
			event.setDestacker(this);
			event.setItem(bin);
			core.addEvent(event);
		}
		if (destinationPointInput) {
			handleCompletion(bin);
		}
		triggerEntity();
		triggerOutputs();
		triggerObservers(item, null);
	}
	
	@Override
	public void onDestacked(Item item) {
		Bin bin = (Bin) item;
		destacking = false;
		// Example: with stackSize 10, a stacked bin sets currentSize to 10; createNextBin below
		// places one bin and leaves 9, and onOutput places the rest one per output, ten bins in
		// total. A single bin adds 1 and is replaced by exactly one new bin.
		if (bin.isStack()) {
			currentSize += stackSize;
		} else {
			currentSize++;
		}
		// The destacked bin is removed before the new one is added, so afterwards the conveyor
		// holds only the new empty bin.
		delItem(null, bin);
		createNextBin();
		triggerEntity();
		triggerInputs();
		triggerOutputs();
		triggerObservers();
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		// The next empty bin is placed only after the previous one has left; at zero the conveyor
		// stays empty until another bin is destacked.
		if (currentSize > 0) {
			createNextBin();
		}
	}

	/**
	 * Builds an empty, unstacked bin from this conveyor's bin settings with a freshly formatted
	 * id, places it here and counts it off currentSize.
	 */
	public void createNextBin() {
		Bin bin = new Bin(core);
		bin.setId(formatId(binId));
		bin.setType(binType);
		bin.setSizex(binSizex);
		bin.setSizey(binSizey);
		bin.setSizez(binSizez);
		bin.setRotation(binRotation);
		bin.setType(binType);
		bin.setEmpty(true);
		bin.setStack(false);
		bin.setEntity(this);
		addItem(null, bin);
		currentSize--;
		if (announcementPoint) {
			handleAnnouncement(bin);
		}
	}

	/**
	 * Fills the format with a newly drawn item number, so a format "B-%s" and number 42 give
	 * "B-42"; an invalid format is logged and yields "FormatError", so bin creation still goes on.
	 */
	public String formatId(String format) {
		try {
			return String.format(format, Item.drawNumber());
		} catch (Exception e) {
			core.logError(this, "unable to format id: " + e.toString());
			return "FormatError";
		}
	}
	
	/**
	 * Utilization and availability.
	 */
	
	@Override
	public boolean isUtilized() {
		// The conveyor counts as busy while a destack is pending, even if the superclass reports
		// it idle.
		return super.isUtilized() || isDestacking();
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// No bin may enter or leave while a destack is pending, which keeps the bin named in the
		// scheduled event on the conveyor.
		if (destacking) {
			return false;
		} else {
			return super.readyForInput(input, item);
		}
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if (destacking) {
			return false;
		} else {
			return super.readyForOutput(output, item);
		}
	}

	/**
	 * Without autoDestack, only a bin whose TT10 order targets this conveyor's alias id is
	 * destacked; a bin with no order is not destacked.
	 */
	public boolean hasDestackOrder(Bin bin) {
		TT10 tt10 = bin.getTT10();
		return autoDestack || (tt10 != null && tt10.getDestinationConveyerID().equals(getAliasId()));
	}
	
	/**
	 * Drawing.
	 */
	
	@Override
	public Color getBackgroundColor() {
		// The checks run in priority order: error, pending destack, order, any item, then idle.
		if (isError()) {
			return core.entityErrorColor;
		} else if (destacking) {
			return core.entityBusyColor;
		} else if (hasOrder()) {
			return core.entityOccupiedColor2;
		} else if (hasItem()) {
			return core.entityOccupiedColor1;
		} else {
			return getBackgroundColorIdle();
		}
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);
		if (viewport.showDetails(core)) {
			int x = viewport.transformXToViewport(getInterpolatedPosx());
			int y = viewport.transformYToViewport(getInterpolatedPosy());
			// Shows the remaining bins against the stack size, e.g. "[9/10]", centred on the
			// entity's position; the ascent term shifts the baseline so the middle of the text
			// sits at y.
			String s = "[" + currentSize + "/" + stackSize + "]";
			g.setColor(getForegroundColor());
			FontMetrics metrics = g.getFontMetrics();
			x -= metrics.stringWidth(s) / 2;
			y = y - metrics.getHeight() / 2 + metrics.getAscent();
			g.drawString(s, x, y);
		}
	}

	@Override
	public String getToolTip() {
		return super.getToolTip() + "<br>currentSize=" + getCurrentSize();
	}
	
	/**
	 * Getters and setters.
	 */

	public int getDestackTime() {
		return destackTime;
	}

	public void setDestackTime(int destackTime) {
		this.destackTime = destackTime;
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

	public int getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}

	public boolean isDestacking() {
		return destacking;
	}

	public void setDestacking(boolean destacking) {
		this.destacking = destacking;
	}



}
