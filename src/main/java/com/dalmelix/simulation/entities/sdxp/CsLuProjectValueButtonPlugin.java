/*
 * Lets buttons add an LU Project Value to the first item on a conveyor. onInput resets and
 * activates the buttons, except that on a reporting point those waiting for an instruction stay
 * inactive until onTrigger sees a "direction" tag on the first item. A press, manual or automatic
 * from onTrigger, deactivates all buttons, writes the button's key and value into the item's LU
 * information and tracks it. On a reporting point it also replaces the pending RPINFO
 * acknowledgement with a newly sent RPINFO. onOutput strips values from buttons marked for
 * automatic removal.
 */
package com.dalmelix.simulation.entities.sdxp;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsLuInfoStructure;

import java.util.ArrayList;
import java.util.List;

public class CsLuProjectValueButtonPlugin extends AbstractCsPlugin implements IButtonPlugin<SdxpLuProjectValueButton> {

	private static final long serialVersionUID = 1L;

	public static final String DONOTSTOP_TAG = "CsItemReleaseButtonPlugin-doNotStop";
	
	private transient List<SdxpLuProjectValueButton> buttons;

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public void registerButton(SdxpLuProjectValueButton button) {
		if(buttons == null) {
			buttons = new ArrayList<>();
		}
		buttons.add(button);
	}
	
	public boolean isAnyButtonPressed() {
		return getPressedButton() != null;
	}
	
	public SdxpLuProjectValueButton getPressedButton() {
		if(buttons == null) return null;
		for(SdxpLuProjectValueButton button : buttons) {
			if(button.isPressed()) {
				return button;
			}
		}
		return null;
	}

	@Override
	public void onButtonPressed(SdxpLuProjectValueButton pressedButton) {
		for(SdxpLuProjectValueButton button : buttons) {
			button.setActive(false);
		}
		Item item = conveyor.getFirstItem();
		if(item != null) {
			// On a reporting point, a button that does not wait for an instruction only counts
			// while an RPINFO acknowledgement for this very item is pending; otherwise the press
			// is dropped and the conveyor is not triggered.
			if(conveyor.isReportingPoint() && !pressedButton.isWaitForInstruction())  {
				CsTelegramQueue queue = conveyor.getTelegramQueue(conveyor.getLocationMark(), SdxpCsFunction.RPINFO);
				CsTelegramAck pending = queue.getPendingAck();
				if(pending == null || !pending.getId().equals(item.getId())) {
					// no pending RPINFO ACK for this item: ignore the button
					conveyor.logDebug("button ignored");
					return;
				}
				queue.removePendingAck(pending); 
				// if reporting point: remove pending RPINFO ACK and send RPINFO again
			}
			SdxpCsLuInfoStructure luInfo = conveyor.getOrCreateLuInformation(item.getId());
			luInfo.addLuProjectValue(pressedButton.getLuProjectKey(), pressedButton.getLuProjectValue());
			conveyor.trackLuInformation(item.getId(), luInfo, null);
			// Same condition as above, so the acknowledgement removed there is followed by a fresh
			// RPINFO that already carries the new value.
			if(conveyor.isReportingPoint() && !pressedButton.isWaitForInstruction())  {
				conveyor.removeRealtimeTimeout(SdxpCsFunction.RPINFO.name());
				conveyor.logInfo("send new RPINFO for " + item.getId() + " after button " + pressedButton + " pressed");
				conveyor.sendReportingPointInfo(item, null, false);
			}
		}
		conveyor.triggerEntity();
	}

	@Override
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		for(SdxpLuProjectValueButton button : buttons) {
			button.setPressed(false);
			if(conveyor.isReportingPoint() && button.isWaitForInstruction()) {
				// do not activate on reporting point until a flow control instruction has been received
			} else {
				button.setActive(true);				
			}
		}
	}

	@Override
	public boolean onTrigger(Entity from) {
		super.onTrigger(from);
		if(conveyor.isReportingPoint()) {
			// if item has direction and no button is currently pressed: activate buttons waiting for instruction
			Item item = conveyor.getFirstItem();
			if(item != null && item.hasTag("direction") && !isAnyButtonPressed()) {
				for(SdxpLuProjectValueButton button : buttons) {
					if(button.isWaitForInstruction()) {
						button.setActive(true);
					}
				}
			}
		}		
		// check if any button needs to be pressed automatically
		for(SdxpLuProjectValueButton button : buttons) {
			if(button.isActive() && !button.isInterrupted() && button.isAutoPress()) {
				conveyor.logDebug("auto press button LuProjectValue: " + button.getLuProjectKey() + "=" + button.getLuProjectValue());
				button.setPressed(true);
				onButtonPressed(button);
			}
		}		
		// Returns false while no button is pressed and some button is set to wait for a press;
		// with no such button, true is returned.
		if(!isAnyButtonPressed()) {
			// if no button is pressed: check if any button needs to be waited for
			for(SdxpLuProjectValueButton button : buttons) {
				if(button.isWaitForPress()) {
					conveyor.logDebug("waiting for LuProjectValue button to be pressed...");
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	public void onOutput(Entity output, Item item) {
		super.onOutput(output, item);
		if(!conveyor.hasItem()) {
			for(SdxpLuProjectValueButton button : buttons) {
				button.setPressed(false);
				button.setActive(false);
			}
		}
		SdxpCsLuInfoStructure luInfo = conveyor.getLuInformation(item.getId());
		if(luInfo != null) {
			// Example: an auto-remove button with key K deletes K from the item's LU information
			// on output, and the stripped information is tracked again; buttons without
			// auto-remove leave their values in place.
			for(SdxpLuProjectValueButton button : buttons) {
				if(button.isAutoRemoveValue()) {
					// remove the button's LU Project Value before tracking the LU Information
					luInfo.removeLuProjectValue(button.getLuProjectKey());
				}
			}
			conveyor.trackLuInformation(item.getId(), luInfo, null);
		}
	}

}
