/*
 * Removes items from the simulation a fixed delay after they arrive. Each onInput schedules a
 * VirtualDestroyEvent at core.now() + destructionIntervall and counts it in pendingDestroyEvents.
 * onDestroyItem acts only when the last pending event fires: it removes the first held item by
 * calling onOutput with no target. readyForOutput always refuses, so items never go on to another
 * entity. The two transient fields drive the busy colour and are cleared in onReset.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.VirtualDestroyEvent;

import java.awt.Color;

public class VirtualDestroyer extends AbstractConveyor implements IVirtualLocation {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike the creator, zero is not special here: a zero interval schedules the destroy event at
	 * the current time.
	 */
	protected int destructionIntervall;

	/**
	 * True from the first scheduling until the last pending event fires. Only getBackgroundColor
	 * reads it.
	 */
	protected transient boolean destroyTimeoutStarted;

	/** Destroy events scheduled but not yet fired. Not saved with the model. */
	private transient int pendingDestroyEvents;

	public VirtualDestroyer() {

		sizex = 1.0;
		sizey = 1.0;
		sizez = 1.0;

		transferSpeed = 0.5;
		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;

		parallelTransfer = false;

		defaultOutputPort = -1;

		destructionIntervall = 5000;
	}

	@Override
	public String getCategory() {
		return "Virtual";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("destructionIntervall", destructionIntervall, 0, "Destroyer");
	}

	@Override
	public void onPropertiesChanged() {
		destructionIntervall = getIntegerProperty("destructionIntervall");
		super.onPropertiesChanged();
	}

	@Override
	public Object clone() {
		try {
			return (VirtualDestroyer) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
		}
		return null;
	}

	@Override
	public void onReset() {
		super.onReset();
		// Both values restart from zero, so a new run does not wait for events counted in an
		// earlier one.
		destroyTimeoutStarted = false;
		pendingDestroyEvents = 0;
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		// Every input schedules its own event, even while earlier events are still pending.
		startDestroyPalletTimeout();
	}

	public void startDestroyPalletTimeout() {
		VirtualDestroyEvent event = new VirtualDestroyEvent();
		event.setTime(core.now() + destructionIntervall);
		event.setDestroyer(this);
		core.addEvent(event);
		pendingDestroyEvents++;
		destroyTimeoutStarted = true;
	}

	/**
	 * Example with interval 5000 and inputs at 0 and 2000: the event at 5000 lowers the count from
	 * 2 to 1 and returns, and the event at 7000 lowers it to 0 and removes the item.
	 */
	public void onDestroyItem() {
		// An event followed by a later scheduled one belongs to an item that is already gone.
		if (pendingDestroyEvents > 0) {
			pendingDestroyEvents--;
		}
		if (pendingDestroyEvents > 0) {
			return;
		}
		destroyTimeoutStarted = false;
		Item item = getFirstItem();
		if (item != null) {
			core.logInfo(this, "destroy item " + item);
			// A null target removes the item without passing it to any entity.
			onOutput(null, item);
		}
	}

	@Override
	public boolean readyForOutput(Entity input, Item item) {
		// Blocks normal output, so items leave only through onDestroyItem or external output.
		return false;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		return !hasItem() && !inTransfer();
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		return hasItem(item) && !inTransfer();
	}

	@Override
	public Item getItemAtLocation(int x, int y, int z) {
		return getFirstItem();
	};

	@Override
	public double getLocationPosx(int x, int y, int z) {
		return posx;
	}

	@Override
	public double getLocationPosy(int x, int y, int z) {
		return posy;
	}

	@Override
	public double getLocationPosz(int x, int y, int z) {
		return posz;
	}

	@Override
	public int getDefaultLocationX() {
		return 0;
	}

	@Override
	public int getDefaultLocationY() {
		return 0;
	}

	@Override
	public int getDefaultLocationZ() {
		return 0;
	}

	@Override
	public Color getBackgroundColor() {
		// Precedence is error, then busy while an event is pending, then occupied, then idle.
		if (isError()) {
			return core.entityErrorColor;
		} else if (destroyTimeoutStarted) {
			return core.entityBusyColor;
		} else if (hasItem()) {
			return core.entityOccupiedColor1;
		} else {
			return getBackgroundColorIdle();
		}
	}

	public int getDestructionIntervall() {
		return destructionIntervall;
	}

	public void setDestructionIntervall(int destructionIntervall) {
		this.destructionIntervall = destructionIntervall;
	}

	public boolean isDestroyTimeoutStarted() {
		return destroyTimeoutStarted;
	}

	/**
	 * Changes only the colour state; pendingDestroyEvents is untouched.
	 */
	public void setDestroyTimeoutStarted(boolean destroyTimeoutStarted) {
		this.destroyTimeoutStarted = destroyTimeoutStarted;
	}
}
