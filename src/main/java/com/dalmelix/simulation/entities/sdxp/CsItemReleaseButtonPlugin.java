/*
 * Gates items on a conveyor with release buttons. When an item arrives the registered buttons are
 * reset and activated, readyForOutput holds the item by returning false until one of them is
 * pressed, and onButtonPressed deactivates every button and triggers the conveyor. Newly created
 * items can be exempted through a boolean tag that readyForOutput checks and onOutput removes. The
 * button list is shared by all callbacks, is filled only through registerButton, and is transient,
 * so it is not serialized with the plugin.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.entities.ICreator;

import java.util.ArrayList;
import java.util.List;

public class CsItemReleaseButtonPlugin extends AbstractCsPlugin implements IButtonPlugin<SdxpItemReleaseButton> {

	private static final long serialVersionUID = 1L;

	/**
	 * Boolean item tag for a just-created item that must pass without waiting for a button; it is
	 * set in onInput and removed in onOutput.
	 */
	public static final String DONOTSTOP_TAG = "CsItemReleaseButtonPlugin-doNotStop";
	
	private transient List<SdxpItemReleaseButton> buttons;

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public void registerButton(SdxpItemReleaseButton button) {
		if(buttons == null) {
			buttons = new ArrayList<>();
		}
		buttons.add(button);
	}

	public boolean areAllButtonsInterrupted() {
		// With no buttons registered the check is vacuously true, so readyForOutput does not hold
		// the item.
		if(buttons == null) return true;
		for(SdxpItemReleaseButton button : buttons) {
			if(!button.isInterrupted()) {
				return false;
			}
		}
		return true;
	}
	
	public boolean isAnyButtonPressed() {
		return getPressedButton() != null;
	}
	
	/**
	 * Returns the first pressed button in registration order, so if several are pressed the
	 * earliest registered one decides the forced output port.
	 */
	public SdxpItemReleaseButton getPressedButton() {
		if(buttons == null) return null;
		for(SdxpItemReleaseButton button : buttons) {
			if(button.isPressed()) {
				return button;
			}
		}
		return null;
	}

	@Override
	public void onButtonPressed(SdxpItemReleaseButton pressedButton) {
		for(SdxpItemReleaseButton button : buttons) {
			button.setActive(false);
		}
		// Runs the conveyor again now that a button is pressed.
		conveyor.triggerEntity();
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		boolean activateButtons = true;
		// A null input, the conveyor itself or a creator counts as the item's origin; buttons then
		// stay inactive unless at least one button is set to stop created items.
		if(input == null || input == conveyor || input instanceof ICreator) {
			// item is (just) created
			if(!buttons.stream().anyMatch(button -> button.isStopCreatedItem())) {
				// item must not be stopped (release button cannot be used)
				conveyor.logDebug("release button: " + item.getId() + " is just created: do not stop it");
				item.setBooleanTag(DONOTSTOP_TAG, true);
				activateButtons = false; 
			}
		}
		if(activateButtons) {
			for(SdxpItemReleaseButton button : buttons) {
				button.setPressed(false);
				button.setActive(true);
			}
		}
	}

	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		if(!conveyor.hasItem()) {
			for(SdxpItemReleaseButton button : buttons) {
				button.setPressed(false);
				button.setActive(false);
			}
		}
		// Removed on every output, even while the conveyor still holds items, so the exemption
		// does not stay on the item after it leaves.
		item.delTag(DONOTSTOP_TAG);
	}

	@Override
	public Boolean readyForOutput(Entity output, Item item) {
		if(areAllButtonsInterrupted()) return null;
		if(item.hasTag(DONOTSTOP_TAG)) {
			return null; // created item must not be stopped
		}
		// Example: a pressed button with output port 2, on an item without a force-output tag,
		// sets that tag to 2; an existing tag is kept and a negative port sets none. Either way
		// null is returned, whereas no pressed button returns false.
		SdxpItemReleaseButton button = getPressedButton();
		if(button != null) {
			int port = button.getOutputWhenPressed();
			if(port >= 0 && !item.hasTag("distributor-force-output")) {
				conveyor.logInfo(item.getId() + ": button forces output " + port);
				item.setIntegerTag("distributor-force-output", port);
			}
			return null;				
		} else {
			return false;
		}
	}

}
