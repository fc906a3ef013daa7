/*
 * Destroys items that stay on a conveyor for at least destructionInterval milliseconds, either on
 * this entity or on a conveyor named by conveyorId. onReset chooses the target and copies
 * autoInterrupt into interrupted. onStarted subscribes to a foreign target, and onTrigger either
 * destroys the first item or reschedules itself. While interrupted, the entity refuses input and
 * destroys nothing automatically.
 */
package com.dalmelix.simulation.entities;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.ItemDestroyerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.properties.BooleanProperty;
import com.dalmelix.simulation.properties.EntityIdReference;
import com.dalmelix.simulation.properties.IntegerProperty;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.properties.StringProperty;

import java.awt.Color;

import javax.swing.JFrame;

import org.apache.commons.lang3.StringUtils;

/**
 * This entity destroys items that arrive at this entity or its specified conveyor.
 */
public class ItemDestroyer extends AbstractConveyor implements IDestroyer {
	private static final long serialVersionUID = 1L;

	/**
	 * Used only when no input is linked and the id resolves to an AbstractConveyor; otherwise the
	 * entity destroys items from itself.
	 */
	@EntityIdReference
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	@StringProperty(category="Destroyer",
			tooltip="(optional) the id of the conveyor to destroy items from (instead of linking)")
	protected String conveyorId;
	
	/**
	 * In onTrigger, 0 turns automatic destruction off; the constructor sets a default of 5000.
	 */
	@IntegerProperty(category="Destroyer", min=0,
			tooltip="Determines how often the entity destroys items when they are queued up waiting for destruction.<br>"
					+ "The value is in milliseconds.<br>"
					+ "The value 0 means that items are never destroyed automatically, i.e. only manually")
	protected int destructionInterval;

	/**
	 * Copied into interrupted on every reset, so true starts runtime mode paused.
	 */
	@BooleanProperty(category="Destroyer",
			tooltip="Set to true if the entity should not automatically be active when entering runtime mode.<br>"
					+ "Set to false for the entity to immediately begin its work.")
	protected boolean autoInterrupt;

	@RuntimeState
	protected transient boolean interrupted;

	/** Temporary variable: the conveyor being destroyed from (this entity or the specified one) */
	protected transient AbstractConveyor target;
	
	public ItemDestroyer() {
		sizex = 1;
		sizey = 1;
		sizez = 1;
		transferSpeed = 0.3;
		transferDelay0 = 0;
		transferDelay1 = 0;
		transferDelay2 = 0;
		parallelTransfer = false;
		defaultOutputPort = -1;
		destructionInterval = 5000;
	}

	@Override
	public String getCategory() {
		return "Robot";
	}

	@Override
	public Object clone() {
		try {
			// Logs and returns null if cloning fails.
			return (ItemDestroyer)super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}

	@Override
	public void onReset() {
		super.onReset();
		interrupted = autoInterrupt;
		// Linking wins: conveyorId is consulted only when getInputs() is empty, and an entity that
		// is not an AbstractConveyor leaves the target at this.
		target = this;
		if (StringUtils.isNotEmpty(conveyorId) && getInputs().isEmpty()) {
			Entity entity = core.getEntity(conveyorId);
			if (entity instanceof AbstractConveyor) {
				target = (AbstractConveyor)entity;
			}
		}
	}

	@Override
	public void onStarted() {
		super.onStarted();
		// A foreign target gets this entity as an observer, so this entity learns of that
		// conveyor's changes.
		if (target != this) {
			target.addObserver(this);
		}
	}
	
	@Override
	public void onTrigger(Entity from) {
		super.onTrigger(from);
		if (target != null && ! interrupted && destructionInterval > 0) {
			// Only the first item counts, and nothing happens while the target is transferring.
			// Example: interval 5000, item input at 12000, trigger at 15000. Since 15000 < 17000,
			// a new trigger is requested with delay 5000, i.e. at 20000, and that trigger destroys
			// the item.
			Item item = target.getFirstItem();
			if (item != null && ! target.inTransfer()) {
				if (core.now() >= item.getLastInputTime() + destructionInterval) {
					onDestroyItem(item);
				} else {
					triggerEntity(this, destructionInterval);
				}
			}
		}
	}

	public void onDestroyItem(Item item) {
		core.logInfo(this, "destroy item " + item);
		// A null destination hands the item out of the target without passing it to another
		// entity.
		target.onOutput(null, item);
	}

	@Override
	public void switchInterrupt() {
		interrupted = ! interrupted;
		// Triggering observers and inputs lets them re-check readiness after the flip;
		// setInterrupted changes the flag without triggering anyone.
		triggerEntities(true, observers, inputs);
	}

	@Override
	public boolean readyForInput(Entity input, Item item) {
		if (interrupted) {
			return false;
		} else {
			return super.readyForInput(input, item);
		}
	}

	@Override
	public boolean readyForOutput(Entity input, Item item) {
		// we do not have to output anything to another conveyor entity
		return false;
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		// external create is ok if we currently do not have an item
		return ! hasItem() && ! inTransfer();
	}

	@Override
	public boolean readyForExternalOutput(Item item) {
		// we accept external output only for items that we currently hold
		return hasItem(item) && ! inTransfer();
	}

	@Override
	public Color getBackgroundColor() {
		// Checked in priority order. When the target is this entity, target.hasItem() equals
		// hasItem(), so the occupied color appears only with a foreign target that is empty while
		// this entity holds an item.
		if (isError()) {
			return core.entityErrorColor;
		} else if (interrupted) {
			return core.entityInterruptColor;
		} else if (target != null && target.hasItem()) {
			return core.entityBusyColor;
		} else if (hasItem()) {
			return core.entityOccupiedColor1;
		} else {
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
		return destructionInterval;
	}

	@Override
	public void setDestructionInterval(int destructionInterval) {
		this.destructionInterval = destructionInterval;
	}

	@Override
	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

	public String getConveyorId() {
		return conveyorId;
	}

	public void setConveyorId(String conveyorId) {
		this.conveyorId = conveyorId;
	}

}
