/*
 * Models a pallet conveyor station that prints on pallets whose TT1510 order has a configured
 * order-extension bit set. For such pallets onInput sets printing and schedules a PrintedEvent
 * printTime after now, carrying this printer and the pallet. All other pallets go straight to
 * onPrinted. While printing, both input and output are refused, and the background shows the busy
 * colour. At completion the station writes acknowledge 15001 and the last position into the
 * TT1510, sets the configured acknowledge-extension bit for print orders unless it is forced to
 * false, detaches the telegram from the pallet and sends it.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.events.PrintedEvent;
import com.dalmelix.simulation.items.Pallet;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT1510;

import java.awt.Color;

public class PalletPrinter extends PalletConveyor {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Print duration, added to core.now() when the event is scheduled.
	 */
	protected int printTime = 5000;
	/**
	 * Extension number and bit index (0–7) that mark an order as a print order; by default
	 * extension 1, bit 1.
	 */
	protected int orderExtension = 1;
	protected int orderExtensionBit = 1;
	/**
	 * Extension number and bit set in the acknowledgement for completed print orders; by default
	 * extension 2, bit 0.
	 */
	protected int acknowledgeExtension = 2;
	protected int acknowledgeExtensionBit = 0;
	
	/**
	 * Runtime-only flag, cleared in onReset, that gates readyForInput, readyForOutput, isUtilized
	 * and the colour.
	 */
	@RuntimeState
	protected transient boolean printing;
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setIntegerProperty("printTime", printTime, 0, "Printer");
		setIntegerProperty("orderExtension", orderExtension, 1, 2, "Printer");
		setIntegerProperty("orderExtensionBit", orderExtensionBit, 0, 7, "Printer");
		setIntegerProperty("acknowledgeExtension", acknowledgeExtension, 1, 2, "Printer");
		setIntegerProperty("acknowledgeExtensionBit", acknowledgeExtensionBit, 0, 7, "Printer");
	}
	
	@Override
	public void onPropertiesChanged() {
		printTime = getIntegerProperty("printTime");
		orderExtension = getIntegerProperty("orderExtension");
		orderExtensionBit = getIntegerProperty("orderExtensionBit");
		acknowledgeExtension = getIntegerProperty("acknowledgeExtension");
		acknowledgeExtensionBit = getIntegerProperty("acknowledgeExtensionBit");
		super.onPropertiesChanged();
	}
	
	@Override
	public Object clone() {
		try {
			// Uses a shallow copy; this class adds only primitive fields.
			return (PalletPrinter) super.clone();
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: " + e.toString(), e);
			return null;
		}
	}
	
	@Override
	public void onReset() {
		super.onReset();
		printing = false;
	}
	
	@Override
	public void onInput(Entity input, Item item) {
		addItem(input, item);
		
		// Assumes every item arriving here is a Pallet; any other item causes a
		// ClassCastException.
		Pallet pallet = (Pallet) item;
		
		if (announcementPoint)
			handleAnnouncement(pallet);
		
		if (infoPointInput)
			handleInfo(pallet);
		
		// The check happens after addItem and the announcement and info handling. A printTime of 0
		// still goes through the event queue rather than completing inline.
		if (hasPrintOrder(pallet)) {
			printing = true;
			PrintedEvent event = new PrintedEvent();
			event.setTime(core.now() + printTime);
			event.setPrinter(this);
			event.setPallet(pallet);
			core.addEvent(event);
		}
		else {
			// direct handling
			onPrinted(pallet);
		}
		
		// Neighbours are triggered after printing is set, so they see the station as blocked.
		triggerEntity();
		triggerOutputs();
		triggerObservers(item, null);
	}
	
	public void onPrinted(Pallet pallet) {
		// Clears the flag before triggering, so readyForOutput can succeed when neighbours are
		// asked.
		printing = false;
		
		if (destinationPointInput)
			handleCompletion(pallet);
		
		triggerEntity();
		triggerOutputs();
		triggerObservers();
	}
	
	@Override
	public boolean isUtilized() {
		return super.isUtilized() || printing;
	}
	
	@Override
	public boolean readyForInput(Entity input, Item item) {
		if (printing)
			return false;
		
		return super.readyForInput(input, item);
	}
	
	@Override
	public boolean readyForOutput(Entity output, Item item) {
		if (printing)
			return false;
		
		return super.readyForOutput(output, item);
	}
	
	@Override
	public Color getBackgroundColor() {
		// Priority order is error, then printing, then order, then item, then idle.
		if (isError()) {
			return core.entityErrorColor;
		}
		if (printing) {
			return core.entityBusyColor;
		}
		if (hasOrder()) {
			return core.entityOccupiedColor2;
		}
		if (hasItem()) {
			return core.entityOccupiedColor1;
		}
		return getBackgroundColorIdle();
	}
	
	/**
	 * Target ID reached, status 15001, last position
	 */
	@Override
	public void handleCompletion(Pallet pallet) {
		// Pallets without a TT1510, or whose destination ID is not this station's alias, leave
		// this method unchanged.
		TT1510 tt1510 = pallet.getTT1510();
		if (tt1510 == null)
			return;
		
		// only if target ID reached
		if (!tt1510.getDestinationID().equals(this.getAliasId()))
			return;
		
		core.logInfo(this, "handle completion for pallet " + pallet);
		
		// actual mission status: target ID reached
		tt1510.setAcknowledge(15001);
		
		// actual position X/Y/Z
		tt1510.setLastSystem(conveyorSystem);
		tt1510.setLastUnit(conveyorUnit);
		tt1510.setLastPlace(conveyorPlace);
		
		// Must run before the TT1510 is removed from the pallet below, because hasPrintOrder reads
		// it from the pallet and would return false afterwards.
		if (hasPrintOrder(pallet)) {
			if (!forceAckToFalse(acknowledgeExtension, acknowledgeExtensionBit))
				tt1510.setAckExtensionBit(acknowledgeExtension, acknowledgeExtensionBit, true);
		}
		
		// clear TT1510
		pallet.setTT1510(null);
		
		// send telegram
		sendTT1510(tt1510, pallet);

		// Called after the telegram has been sent and the pallet's TT1510 has been cleared.
		handleOpcuaStatusUpdate();
	}
	
	public boolean hasPrintOrder(Pallet pallet) {
		TT1510 order = pallet.getTT1510();
		if (order != null) {
			// Pallets without a TT1510 are never print orders.
			return order.getOrderExtensionBit(orderExtension, orderExtensionBit);
		}
		return false;
	}
	
	public boolean forceAckToFalse(int extension, int bit) {
		if (extension == 1) {
			// A forced value of 2 suppresses the acknowledgement bit. Extensions other than 1 or 2
			// are never suppressed.
			return this.forcedAck1[bit] == 2; // value is 2
		}
		else if (extension == 2) {
			return this.forcedAck2[bit] == 2; // value is 2
		}
		else {
			return false;
		}
	}
	
	public int getPrintTime() {
		return printTime;
	}
	
	public void setPrintTime(int printTime) {
		this.printTime = printTime;
	}
	
	public int getOrderExtension() {
		return orderExtension;
	}
	
	public void setOrderExtension(int orderExtension) {
		this.orderExtension = orderExtension;
	}
	
	public int getOrderExtensionBit() {
		return orderExtensionBit;
	}
	
	public void setOrderExtensionBit(int orderExtensionBit) {
		this.orderExtensionBit = orderExtensionBit;
	}
	
	public int getAcknowledgeExtension() {
		return acknowledgeExtension;
	}
	
	public void setAcknowledgeExtension(int acknowledgeExtension) {
		this.acknowledgeExtension = acknowledgeExtension;
	}
	
	public int getAcknowledgeExtensionBit() {
		return acknowledgeExtensionBit;
	}
	
	public void setAcknowledgeExtensionBit(int acknowledgeExtensionBit) {
		this.acknowledgeExtensionBit = acknowledgeExtensionBit;
	}
	
	public boolean isPrinting() {
		return printing;
	}
	
	public void setPrinting(boolean printing) {
		this.printing = printing;
	}
	
}
