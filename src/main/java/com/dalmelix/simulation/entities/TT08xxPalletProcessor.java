/*
 * A pallet conveyor that holds each arriving item for processTime before letting it move on.
 * onInput sets processing and schedules a ProcessedEvent at core.now() plus processTime.
 * onProcessed clears the flag and triggers this entity, its outputs and its observers. While
 * processing is true the conveyor refuses both input and output, counts as utilized and is drawn
 * in the busy colour. The flag is runtime state and is cleared on reset.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.ProcessedEvent;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;

public class TT08xxPalletProcessor extends TT08xxPalletConveyor implements IProcessor {

	private static final long serialVersionUID = 1L;

	/**
	 * Delay added to core.now() when an item enters; editable as the integer property
	 * "processTime".
	 */
	protected int processTime = 5000;

	@RuntimeState
	protected transient boolean processing;
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("processTime",processTime,0,"Processor");
	}

	@Override
	public void onPropertiesChanged() {
		// Read back before super.onPropertiesChanged so the new value is already in place when the
		// parent reacts.
		processTime = this.getIntegerProperty("processTime");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			return (TT08xxPalletProcessor) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		processing = false;
	}
	
	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		// Set after super.onInput has taken the item, so only then are further input and output
		// blocked. Example: input at time 1000 with processTime 5000 schedules the event for 6000.
		processing = true;
		ProcessedEvent event = new ProcessedEvent();
		event.setTime(core.now()+processTime);
		event.setProcessor(this);
		core.addEvent(event);
	}

	@Override
	public void onProcessed() {
		// Cleared before the triggers run, so readyForInput and readyForOutput checked from them
		// see the conveyor as free again.
		processing = false;
		triggerEntity();
		triggerOutputs();
		triggerObservers();
	}

	@Override
	public boolean isUtilized() {
		return super.isUtilized() || processing;
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		if (processing) {
			return false;
		}
		return super.readyForInput(input, item);
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if (processing) {
			return false;
		}
		return super.readyForOutput(output, item);
	}
	
	@Override
	public Color getBackgroundColor() {
		if (processing) {
			return core.entityBusyColor;
		}
		return super.getBackgroundColor();
	}

	public int getProcessTime() {
		return processTime;
	}

	public void setProcessTime(int processTime) {
		this.processTime = processTime;
	}

	public boolean isProcessing() {
		return processing;
	}

	public void setProcessing(boolean processing) {
		this.processing = processing;
	}
}
