/*
 * A pallet conveyor that works as an infeed point: on reset it looks up two SymbolLight entities
 * by the ids in lightRed and lightGreen. On each trigger it shows green and wakes its inputs when
 * isReadyForInfeed holds, and shows red otherwise. Items coming back from the default output
 * entity are passed straight to onOutput.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;

import java.awt.Color;

public class PalletInfeedConveyor extends PalletConveyor {
	
	private static final long serialVersionUID = 1L;
	
	protected String lightRed;
	protected String lightGreen;
	/**
	 * Light references are transient and rebuilt in onReset; they stay null when no SymbolLight
	 * has the configured id, and all light methods skip null lights.
	 */
	protected transient SymbolLight symbolRed;
	protected transient SymbolLight symbolGreen;
	
	public PalletInfeedConveyor() {
		infoPointInput = true;
		destinationPointOutput = true;
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setStringProperty("lightRed", lightRed, "Infeed / Outfeed");
		setStringProperty("lightGreen", lightGreen, "Infeed / Outfeed");
	}
	
	@Override
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		lightRed = getStringProperty("lightRed");
		lightGreen = getStringProperty("lightGreen");
	}
	
	@Override
	public void onReset() {
		super.onReset();
		
		symbolRed = null;
		symbolGreen = null;
		for (Entity entity : core.getEntities()) {
			if (entity instanceof SymbolLight) {
				SymbolLight symbol = (SymbolLight)entity;
				// If both ids name the same SymbolLight, it is used for both lights.
				if (symbol.getId().equals(lightRed)) {
					symbolRed = symbol;
				}
				if (symbol.getId().equals(lightGreen)) {
					symbolGreen = symbol;
				}
			}
		}
	}
	
	@Override
	public void onStarted() {
		super.onStarted();
		// Triggering at start sets the lights to match the initial state before any item moves.
		triggerEntity();
	}
	
	@Override
	public void onTrigger(Entity from) {
		super.onTrigger(from);
		if (isReadyForInfeed()) {
			makeOpen();
		} else {
			makeClose();
		}
	}
	
	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		// An item received from the entity on the default output port is handed to onOutput at
		// once.
		if (input == getOutputEntity(defaultOutputPort)) {
			onOutput(null, item);
		}
	}
	
	public void makeOpen() {
		if (symbolGreen != null)
			symbolGreen.setColor(Color.GREEN);
		if (symbolRed != null)
			symbolRed.setColor(core.getBackgroundColor());
		// Upstream entities are triggered so they can retry handing over now that infeed is
		// allowed.
		triggerInputs();
	}
	
	public void makeClose() {
		if (symbolGreen != null)
			symbolGreen.setColor(core.getBackgroundColor());
		if (symbolRed != null)
			symbolRed.setColor(Color.RED);
	}
	
	public boolean isGreen() {
		if (symbolGreen != null)
			return symbolGreen.getColor().equals(Color.GREEN);
		return false;
	}
	
	public boolean isRed() {
		if (symbolRed != null)
			return symbolRed.getColor().equals(Color.RED);
		return false;
	}
	
	public boolean isReadyForInfeed() {
		Entity entity = getOutputEntity(defaultOutputPort);
		// Infeed needs a downstream entity on the default port, and this conveyor must be
		// error-free, empty and not transferring.
		if (entity != null && !isError() && !hasItem() && !inTransfer()) {
			if (entity.isEmpty()) {
				return true;
			}
			// A downstream entity that is only sending, and not receiving, also counts as ready.
			if (!entity.inInputTransfer() && entity.inOutputTransfer()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean readyForInput(Entity input, Item item) {
		// Input from any entity not on the default output port follows the infeed rule; input from
		// the default output entity uses the conveyor's normal check.
		if (getOutputPort(input) != defaultOutputPort) {
			return isReadyForInfeed();
		} else {
			return super.readyForInput(input, item);
		}
	}

	@Override
	public boolean readyForExternalInput(Item item) {
		return isReadyForInfeed();
	}

	public String getLightRed() {
		return lightRed;
	}

	public void setLightRed(String lightRed) {
		this.lightRed = lightRed;
	}

	public String getLightGreen() {
		return lightGreen;
	}

	public void setLightGreen(String lightGreen) {
		this.lightGreen = lightGreen;
	}

	public SymbolLight getSymbolRed() {
		return symbolRed;
	}

	public void setSymbolRed(SymbolLight symbolRed) {
		this.symbolRed = symbolRed;
	}

	public SymbolLight getSymbolGreen() {
		return symbolGreen;
	}

	public void setSymbolGreen(SymbolLight symbolGreen) {
		this.symbolGreen = symbolGreen;
	}

}
