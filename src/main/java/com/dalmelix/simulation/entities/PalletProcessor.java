/*
 * Conveyor station that holds every incoming pallet for processTime. After super.onInput has
 * stored the pallet, onInput sets processing and schedules a ProcessedEvent at now + processTime
 * for this processor. onProcessed clears the flag and triggers this entity, its outputs and its
 * observers. While processing, the station refuses both input and output and shows the busy
 * colour.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.ProcessedEvent;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;

public class PalletProcessor extends PalletConveyor implements IProcessor {
	
	private static final long serialVersionUID = 1L;
	
	protected int processTime;
	
	@RuntimeState
	protected transient boolean processing;
	
	public PalletProcessor() {
		processTime = 5000;
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("processTime", processTime, 0, "Processor");
	}
	
	@Override
	public void onPropertiesChanged() {
		processTime = getIntegerProperty("processTime");
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone() {
		try {
			return (PalletProcessor) super.clone();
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
		// Set after the inherited input handling, so any triggers that handling fires still see
		// the station as not processing.
		processing = true;
		ProcessedEvent event = new ProcessedEvent();
		// With the default 5000, a pallet arriving at time 1000 is due at 6000.
		event.setTime(core.now() + processTime);
		event.setProcessor(this);
		core.addEvent(event);
	}
	
	@Override
	public void onProcessed() {
		processing = false;
		// Triggers run after the flag is cleared, so waiting outputs can now pull the pallet.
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
		if (processing)
			return false;
		
		return super.readyForInput(input, item);
	}
	
	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if (processing)
			return false;
		
		return super.readyForOutput(output, item);
	}
	
	@Override
	public Color getBackgroundColor() {
		// Busy overrides every inherited colour, including error.
		if (processing)
			return core.entityBusyColor;
		else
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
