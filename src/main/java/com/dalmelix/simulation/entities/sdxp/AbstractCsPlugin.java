/*
 * Gives SDXP conveyor plugins a common base: onReset binds the owning conveyor, the lifecycle and
 * transfer hooks do nothing, and the readiness checks return null so that a subclass decides only
 * the cases it overrides.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RuntimeStateMap;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.ValidationMessage;

import java.io.Serializable;
import java.util.List;

public abstract class AbstractCsPlugin implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	abstract public String getName();

	@Override
	public AbstractCsPlugin clone() {
		// Object.clone makes a shallow copy, so the clone shares the conveyor reference until
		// onReset or setConveyor rebinds it; on failure the error is logged and null is returned.
		try {
			return (AbstractCsPlugin) super.clone();
		} catch (Exception e) {
			getCore().logError(this, "unable to clone plugin: " + e.toString(), e);
			return null;
		}
	}
	
	public void onReset(AbstractSdxpConveyor _conveyor) {
		conveyor = _conveyor;
	}
	
	public void onStarted() {
		// nothing
	}
	
	public void onRestoreState(RuntimeStateMap<Entity> state) {
		// nothing
	}
	
	public void onSaveState(RuntimeStateMap<Entity> state) {
		// nothing
	}
	
	public void onValidate(List<ValidationMessage> results) {
		// do nothing
	}
	
	public void onInput(Entity input, Item item) {
		// nothing
	}

	public void onOutput(Entity output, Item item) {
		// nothing
	}
	
	public Boolean readyForInput(Entity input, Item item) {
		return null;
	}

	public Boolean readyForAnyInput(Entity input) {
		// Asks without a specific item, so overriders of readyForInput must handle a null item.
		return readyForInput(input, null);
	}
	
	public Boolean blockInput(Entity input, Item item) {
		return null;
	}
	
	public Boolean readyForOutput(Entity output, Item item) {
		return null;
	}

	public boolean onTrigger(Entity from) {
		return true;
	}

	public boolean isBusy() {
		return false;
	}
	
	protected Core getCore() {
		// Before a conveyor is bound, the core comes from the editor's current instance.
		if (conveyor != null) {
			return conveyor.getCore();
		} else {
			return Editor.getCurrentInstance().getCore();
		}
	}

	protected transient AbstractSdxpConveyor conveyor;

	public AbstractSdxpConveyor getConveyor() {
		return conveyor;
	}

	public void setConveyor(AbstractSdxpConveyor conveyor) {
		this.conveyor = conveyor;
	}
}
