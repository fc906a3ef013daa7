/*
 * Extends the conveyor with a timed convert step for items whose path turns. When a held item's
 * last input and next output are offset on both axes, onTrigger schedules an up event convertTime
 * later. Once the converter is empty and not down, it schedules a down event. While a step runs,
 * all four ready checks refuse transfers and the entity shows as busy. The completion handlers
 * clear that state and trigger the neighbours on the side that can now move.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.VirtualConvertedDownEvent;
import com.dalmelix.simulation.events.VirtualConvertedUpEvent;

import java.awt.Color;

public class VirtualConverter extends VirtualConveyor {

	private static final long serialVersionUID = 1L;

	// attributes
	protected int convertTime = 2500;

	// runtime fields
	protected transient boolean converting;
	protected transient boolean convertedUp;
	protected transient boolean convertedDown;
	protected transient int lastInputPort;

	public Object clone() {
		try {
			return (VirtualConverter) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("convertTime", convertTime, 0, "Converter");
	}

	public void onPropertiesChanged() {
		convertTime = getIntegerProperty("convertTime");
		super.onPropertiesChanged();
	}

	public void onReset() {
		super.onReset();
		converting = false;
		convertedUp = false;
		// Starts in the down state, so an empty converter does not schedule a down step right
		// after reset.
		convertedDown = true;
		lastInputPort = -1;
	}

	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		converting = false;
		convertedUp = false;
		convertedDown = true;
		// Remembered so requireConverting can compare where the item came from with where it goes.
		lastInputPort = getInputPort(input);
	}

	public void onConvertedUp() {
		converting = false;
		convertedUp = true;
		// trigger down entities
		triggerEntity();
		// Once up, downstream entities are triggered so the item can move on.
		triggerOutputs();
		triggerObservers();
	}

	public void onConvertedDown() {
		converting = false;
		convertedDown = true;
		// trigger up entities
		triggerEntity();
		// Once down, upstream entities are triggered so a new item can be delivered.
		triggerInputs();
		triggerObservers();
	}

	// overrides
	public void onTrigger(Entity from) {
		// The isConvertedUp check stops an item that is already up from being converted again.
		if (!isError() && hasItem() && !inTransfer() && !isConverting() && !isConvertedUp()) {
			if(requireConverting(getFirstItem())) {
				setConverting(true);
				// Only items that need converting leave the down state; others pass straight
				// through the conveyor logic.
				setConvertedDown(false);
				// schedule convert up event
				VirtualConvertedUpEvent event = new VirtualConvertedUpEvent();
				event.setTime(core.now() + convertTime);
				event.setConverter(this);
				core.addEvent(event);
			}
		}
		// An empty converter that is not down is brought down again, using the same convertTime
		// delay.
		if (!isError()&& !hasItem() && !inTransfer() && !isConverting() && !isConvertedDown()) {
			// schedule convert down event
			setConverting(true);
			VirtualConvertedDownEvent event = new VirtualConvertedDownEvent();
			event.setTime(core.now() + convertTime);
			event.setConverter(this);
			core.addEvent(event);
		}
		// Runs after the flags are set, so the conveyor logic sees converting and the ready checks
		// here refuse transfers.
		super.onTrigger(from);
	}

	public boolean requireConverting(Item item) {
		int outputPort = nextOutputPort(item);
		Entity output = getOutputEntity(outputPort);
		Entity input = getInputEntity(lastInputPort);

		// without both an input and an output entity, the item is not converted
		if (input != null && output != null) {
			// Half the converter's size on each axis. With size 2 x 2, an input at (0,5) and an
			// output at (5,0) give dx 5 and dy 5, both over 1, so the result is true. An output at
			// (5,0.5) gives dy 0.5, so the result is false.
			double thresholdx = getSizex() / 2.0;
			double thresholdy = getSizey() / 2.0;
			double dx = Math.abs(input.getPosx() - output.getPosx());
			double dy = Math.abs(input.getPosy() - output.getPosy());

			// input and output are offset in both directions, so the item changes direction and is converted
			if (dx > thresholdx && dy > thresholdy) {
				return true;
			}
		}

		return false;
	}

	public boolean isUtilized() {
		// A converting entity counts as utilized even when the conveyor itself is idle.
		return super.isUtilized() || converting;
	}

	public boolean readyForInput(Entity input, Item item) {
		if (converting)
			return false;

		return super.readyForInput(input, item);
	}

	public boolean readyForOutput(Entity output, Item item) {
		if (converting)
			return false;

		return super.readyForOutput(output, item);
	}

	public boolean readyForExternalInput(Item item) {
		if (converting)
			return false;

		return super.readyForExternalInput(item);
	}

	public boolean readyForExternalOutput(Item item) {
		if (converting)
			return false;

		return super.readyForExternalOutput(item);
	}

	public Color getBackgroundColor() {
		if (converting)
			return core.entityBusyColor;

		return super.getBackgroundColor();
	}

	public String getToolTip() {
		return super.getToolTip() + "<br>converting=" + isConverting();
	}

	// getters and setters
	public int getConvertTime() {
		return convertTime;
	}

	public void setConvertTime(int convertTime) {
		this.convertTime = convertTime;
	}

	public boolean isConverting() {
		return converting;
	}

	public void setConverting(boolean converting) {
		this.converting = converting;
	}

	public boolean isConvertedUp() {
		return convertedUp;
	}

	public void setConvertedUp(boolean convertedUp) {
		this.convertedUp = convertedUp;
	}

	public boolean isConvertedDown() {
		return convertedDown;
	}

	public void setConvertedDown(boolean convertedDown) {
		this.convertedDown = convertedDown;
	}

	public int getLastInputPort() {
		return lastInputPort;
	}

	public void setLastInputPort(int lastInputPort) {
		this.lastInputPort = lastInputPort;
	}
}
