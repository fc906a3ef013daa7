/*
 * Models a station that holds each arriving item for a random processing time before it can move
 * on, building on the conveyor behaviour it extends. onInput sets the processing flag, counts the
 * item toward the next swap, draws a process time (plus a swap time when a swap is due) and
 * schedules a VirtualProcessedEvent at that future time. onProcessed clears the flag and triggers
 * the entity, its outputs and its observers. While the flag is set, every input and output
 * readiness check refuses. onReset must run before the first input so that the swap interval is
 * drawn.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.VirtualProcessedEvent;
import com.dalmelix.simulation.utils.StatisticUtils;

import java.awt.Color;

public class VirtualProcessor extends VirtualConveyor {
	private static final long serialVersionUID = 1L;

	/**
	 * Durations are added directly to core.now(), so they share the simulation clock's units; the
	 * defaults give 5000 to 10000 per item.
	 */
	protected int minProcessTime = 5000;
	protected int maxProcessTime = 10000;
	
	/**
	 * With the interval bounds at zero, the drawn swap size is zero, which disables swapping in
	 * onInput.
	 */
	protected int minSwapTime = 0;
	protected int maxSwapTime = 0;
	protected int minSwapInterval = 0;
	protected int maxSwapInterval = 0;
	
	/**
	 * Not serialized, so it is reinitialized in onReset; while true, the entity accepts and
	 * releases nothing.
	 */
	protected transient boolean processing;
	
	// Swapping variables
	protected transient int currentSwapSize;
	/**
	 * Counts items since the last swap; the swap fires when it reaches currentSwapSize.
	 */
	protected transient int currentSwapCounter;
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		// Publishes the fields as editable integer properties under the "Processor" group;
		// onPropertiesChanged reads them back.
		setIntegerProperty("minProcessTime", minProcessTime, 0, "Processor");
		setIntegerProperty("maxProcessTime", maxProcessTime, 0, "Processor");
		
		setIntegerProperty("minSwapTime", minSwapTime, 0, "Processor");
		setIntegerProperty("maxSwapTime", maxSwapTime, 0, "Processor");
		setIntegerProperty("minSwapInterval", minSwapInterval, 0, "Processor");
		setIntegerProperty("maxSwapInterval", maxSwapInterval, 0, "Processor");
	}

	@Override
	public void onPropertiesChanged() {
		minProcessTime = getIntegerProperty("minProcessTime");
		maxProcessTime = getIntegerProperty("maxProcessTime");
		
		minSwapTime = getIntegerProperty("minSwapTime");
		maxSwapTime = getIntegerProperty("maxSwapTime");
		minSwapInterval = getIntegerProperty("minSwapInterval");
		maxSwapInterval = getIntegerProperty("maxSwapInterval");
		
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone() {
		try {
			return (VirtualProcessor) super.clone();
		}
		catch (Exception e) {
			// On failure the error is logged and null is returned, so callers must handle a null
			// clone.
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		
		processing = false;
		
		// initialize swap
		currentSwapSize = nextSwapInterval();
		currentSwapCounter = 0;
	}
	
	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);

		processing = true;
		// Incremented before the check, so with a swap size of 3, items one and two pass normally,
		// the third gets the swap time, and the counter returns to 0.
		currentSwapCounter++;
		
		int processTime = nextProcessTime();
		int swapTime = 0;
		
		// A swap size of 0 or less disables swaps entirely.
		if (currentSwapSize > 0 && currentSwapCounter >= currentSwapSize) {
			swapTime = nextSwapTime();
				
			core.logInfo(this, "execute swap for item " + item + ", swap time is " + 
					swapTime);
			
			currentSwapSize = nextSwapInterval();
			currentSwapCounter = 0;
		}
		
		// schedule process completed
		VirtualProcessedEvent event = new VirtualProcessedEvent();
		// For example, at now 1000 with process time 7000 and swap time 2000, completion is
		// scheduled at 10000.
		event.setTime(core.now() + processTime + swapTime);
		event.setProcessor(this);
		
		core.addEvent(event);
	}

	public void onProcessed() {
		// Cleared before triggering, so the readiness checks let the finished item leave and a new
		// one enter.
		processing = false;
		
		triggerEntity();
		triggerOutputs();
		
		// notify observers
		triggerObservers();
	}
	
	/**
	 * An inverted range (min greater than max) yields 0 instead of calling nextDiscrete, so the
	 * item completes with no delay.
	 */
	public int nextProcessTime() {
		if (minProcessTime <= maxProcessTime)
			return StatisticUtils.nextDiscrete(minProcessTime, maxProcessTime);
		else
			return 0;
	}

	public int nextSwapTime() {
		if (minSwapTime <= maxSwapTime)
			return StatisticUtils.nextDiscrete(minSwapTime, maxSwapTime);
		else
			return 0;
	}
	
	public int nextSwapInterval() {
		if (minSwapInterval <= maxSwapInterval)
			return StatisticUtils.nextDiscrete(minSwapInterval, maxSwapInterval);
		else
			return 0;
	}

	@Override
	public boolean isUtilized() {
		// Counts as utilized while the conveyor part reports so or while an item is being
		// processed.
		return super.isUtilized() || processing;
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		// must not be processing
		if (processing)
			return false;

		// apply checks from lower classes
		return super.readyForInput(input, item);
	}

	@Override
	public boolean readyForOutput(Entity output, Item item) {
		// must not be processing
		if (processing)
			return false;

		// apply checks from lower classes
		return super.readyForOutput(output, item);
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// must not be processing
		if (processing)
			return false;

		// apply checks from lower classes
		return super.readyForExternalInput(item);
	}
	
	@Override
	public boolean readyForExternalOutput(Item item) {
		// must not be processing
		if (processing)
			return false;

		// apply checks from lower classes
		return super.readyForExternalOutput(item);
	}
	
	@Override
	public Color getBackgroundColor() {
		// Shows the busy colour for as long as processing lasts.
		if (processing)
			return core.entityBusyColor;
		
		return super.getBackgroundColor();
	}

	@Override
	public String getToolTip() {
		// Appends swap progress such as "swap=2/5" and the processing flag to the inherited
		// tooltip.
		return super.getToolTip() + "<br>swap=" + getCurrentSwapCounter() + "/" + getCurrentSwapSize() +
				"<br>processing=" + isProcessing();
	}
	
	public int getMinProcessTime() {
		return minProcessTime;
	}

	public void setMinProcessTime(int minProcessTime) {
		this.minProcessTime = minProcessTime;
	}

	public int getMaxProcessTime() {
		return maxProcessTime;
	}

	public void setMaxProcessTime(int maxProcessTime) {
		this.maxProcessTime = maxProcessTime;
	}
	
	public boolean isProcessing() {
		return processing;
	}

	public void setProcessing(boolean processing) {
		this.processing = processing;
	}

	public int getMinSwapTime() {
		return minSwapTime;
	}

	public void setMinSwapTime(int minSwapTime) {
		this.minSwapTime = minSwapTime;
	}

	public int getMaxSwapTime() {
		return maxSwapTime;
	}

	public void setMaxSwapTime(int maxSwapTime) {
		this.maxSwapTime = maxSwapTime;
	}

	public int getMinSwapInterval() {
		return minSwapInterval;
	}

	public void setMinSwapInterval(int minSwapInterval) {
		this.minSwapInterval = minSwapInterval;
	}

	public int getMaxSwapInterval() {
		return maxSwapInterval;
	}

	public void setMaxSwapInterval(int maxSwapInterval) {
		this.maxSwapInterval = maxSwapInterval;
	}

	public int getCurrentSwapSize() {
		return currentSwapSize;
	}

	/**
	 * Setting 0 here disables swaps, and they stay off until onReset draws a new interval.
	 */
	public void setCurrentSwapSize(int currentSwapSize) {
		this.currentSwapSize = currentSwapSize;
	}

	public int getCurrentSwapCounter() {
		return currentSwapCounter;
	}

	public void setCurrentSwapCounter(int currentSwapCounter) {
		this.currentSwapCounter = currentSwapCounter;
	}
}
