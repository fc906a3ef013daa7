/*
 * Models a one-bin end point of a conveyor line that removes bins after a delay. A bin arriving
 * through onInput arms a single BinDestroyEvent destructionIntervall ms ahead. onDestroyBin then
 * either re-arms for a bin that has not yet waited that long or outputs the bin. The flag
 * destroyTimeoutStarted keeps at most one event pending from this code. The interrupted flag is
 * set from autoInterrupt on reset, toggled by switchInterrupt, and blocks both new input and
 * destruction.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.ItemDestroyerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.events.BinDestroyEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.PropertyTooltip;
import com.dalmelix.simulation.properties.RuntimeState;

import java.awt.Color;

import javax.swing.JFrame;

public class BinDestroyer extends AbstractConveyor implements IDestroyer { 
	private static final long serialVersionUID = 1L;

	@PropertyTooltip(key="destructionInterval", value="Determines how often the entity destroys items when they are queued up waiting for destruction.<br>" + 
														         "The value is in milliseconds.<br>" +
														         "The value 0 means that items are never destroyed automatically, i.e. only manually")
	protected
	int destructionIntervall;
	
	@PropertyTooltip("Set to true if the entity should not automatically be active when entering runtime mode.<br>" + 
			         "Set to false for the entity to immediately begin its work.")
	protected 
	boolean autoInterrupt;
	
	/**
	 * True from the moment an event is scheduled until onDestroyBin runs; while it is true,
	 * startDestroyBinTimeout adds no further event.
	 */
	@RuntimeState
	protected
	transient boolean destroyTimeoutStarted;

	/**
	 * While true, readyForInput refuses items and onDestroyBin leaves the bin in place.
	 */
	@RuntimeState
	protected
	transient boolean interrupted;

	
	public BinDestroyer() {
		sizex			   = 0.8;
		sizey			   = 0.8;
		sizez			   = 1.0;
		transferSpeed      = 0.6;
		transferDelay0     = 0;
		transferDelay1     = 0;
		transferDelay2     = 0;
		parallelTransfer   = false;
		defaultOutputPort  = -1;
		destructionIntervall = 5000;
	}
	
	@Override
	public String getCategory() {
		return "Bin";
	}

	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty ("destructionInterval", destructionIntervall, 0, "Destroyer");
		setBooleanProperty ("autoInterrupt", autoInterrupt, "Destroyer");
	}
	
	@Override
	public void onPropertiesChanged() {
		destructionIntervall = getIntegerProperty("destructionInterval");
		autoInterrupt = getBooleanProperty("autoInterrupt");
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone() {
		try {
			// On a clone failure the error is logged and null is returned, so callers must handle
			// null.
			return (BinDestroyer)super.clone();
		}
		catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		destroyTimeoutStarted = false;
		// A destroyer with autoInterrupt set starts each run interrupted and waits for
		// switchInterrupt.
		interrupted = autoInterrupt;
	}
	
	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		startDestroyBinTimeout();
	}
	
	/**
	 * Schedules a destroy event destructionIntervall ms ahead. An interval of 0 or below means no
	 * automatic destruction. No new event is added while one is already pending.
	 */
	public void startDestroyBinTimeout() {
		// start destroy timeout if an interval is set, not interrupted and an item is present
		if (destructionIntervall > 0 && !interrupted) {
			if (hasItem() && !destroyTimeoutStarted) {
				BinDestroyEvent event = new BinDestroyEvent();
				event.setTime(core.now() + destructionIntervall);
				event.setDestroyer(this);
				core.addEvent(event);
				destroyTimeoutStarted = true;
			}
		}
	}
	
	/**
	 * Clears the pending flag first so the re-arm branch, or a later input, can schedule again.
	 * Example with 5000 ms: a bin that entered at 12000 meets an event at 15000. Its wait of 3000
	 * is below 5000, so a new event goes to 17000, where the wait equals 5000 and the bin is
	 * output.
	 */
	public void onDestroyBin() {
		destroyTimeoutStarted = false;
		if (!interrupted) {
			Item item = getFirstItem();
			// An event left by a bin removed by hand finds a later bin here, which gets its own
			// full interval instead.
			if (item != null && core.now() - item.getLastInputTime() < destructionIntervall) {
				BinDestroyEvent event = new BinDestroyEvent();
				event.setTime(item.getLastInputTime() + destructionIntervall);
				event.setDestroyer(this);
				core.addEvent(event);
				destroyTimeoutStarted = true;
			} else if (item != null) {
				core.logInfo(this, "destroy bin " + item);
				// The bin is handed to onOutput with no target entity; this is the only output
				// call in this class.
				onOutput (null, item);
			}
		}
	}
	
	@Override
	public void switchInterrupt() {
		// toggle interrupted state
		interrupted = !interrupted;
		// Resuming re-arms the timer for a bin already waiting, unless its event is still pending.
		// Observers and inputs are triggered because readyForInput depends on interrupted.
		startDestroyBinTimeout();
		triggerEntities(true, observers, inputs);
	}
	
	@Override
	public boolean readyForInput(Entity input, Item item) {
		if (interrupted) {
			return false;
		}
		else {
			return super.readyForInput(input, item);
		}
	}
	
	@Override
	public boolean readyForOutput(Entity input, Item item) {
		// Never offers items to a downstream neighbour, so bins leave only through onDestroyBin or
		// external removal.
		return false;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// Accepts an external item only if it is a Bin and the single place is empty with no
		// transfer running.
		return !hasItem() && !inTransfer() && item instanceof Bin;
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		// Allows removing the held bin by hand once no transfer is running.
		return hasItem(item) && !inTransfer();
	}

	@Override
	public Color getBackgroundColor() {
		// Colours are checked in priority order: error, interrupted, pending event, holding a bin,
		// idle.
		if (isError()) {
			return core.entityErrorColor;
		}
		else if (interrupted) {
			return core.entityInterruptColor;
		}
		else if (destroyTimeoutStarted) {
			return core.entityBusyColor;
		}
		else if (hasItem()){
			return core.entityOccupiedColor1;
		}
		else {
			return getBackgroundColorIdle();
		}
	}
	
	@Override
	public boolean isFullyAttachedNeighbour() {
		return false;
	}

	@Override
	public EntityRuntimeDialog getRuntimeDialog(JFrame frame) {
		return new ItemDestroyerRuntimeDialog(frame);
	}

	@Override
	public int getDestructionInterval() {
		return destructionIntervall;
	}

	@Override
	public void setDestructionInterval(int destructionIntervall) {
		// A pending event keeps the time it was scheduled with; the new value applies to the next
		// check in onDestroyBin and to later events.
		this.destructionIntervall = destructionIntervall;
	}
	
	public boolean isDestroyTimeoutStarted() {
		return destroyTimeoutStarted;
	}

	public void setDestroyTimeoutStarted(boolean destroyTimeoutStarted) {
		this.destroyTimeoutStarted = destroyTimeoutStarted;
	}
	
	@Override
	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

}
