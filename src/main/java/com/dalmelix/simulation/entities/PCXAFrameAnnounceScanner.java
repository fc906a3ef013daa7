/*
 * Scanner entity that reads the bin sitting on it and answers the PCX controller about that bin.
 * When triggered with a bin present, it scans the bin. A bin with a move order is only flagged as
 * announced, while a bin without one goes to handleStationQuery when responseWithNoOrder is false.
 * On move completion it builds a station response and sends it through the controller as a COMMAND
 * telegram, adding no-data and occupied flags taken from the move order. The order number is
 * looked up across every PCXBinController in the core.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseFlags;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseOccupied;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseReader;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseReaderr;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseStation;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseTo;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;

import java.awt.Color;
import java.util.Map;

public class PCXAFrameAnnounceScanner extends PCXBinScanner {

	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to true; only when false does a bin without a move order get handled through
	 * handleStationQuery.
	 */
	private boolean responseWithNoOrder;
	
	public PCXAFrameAnnounceScanner() {
		super();
		responseWithNoOrder = true;
	}
	
	@Override
	public void onAttributesChanged() {
		super.onAttributesChanged();
		setBooleanProperty("responseWithNoOrder", responseWithNoOrder, "A-Frame");
	}
	
	@Override
	public void onPropertiesChanged() {
		// Pulls the value edited in the property sheet back into the field; this is the
		// counterpart of setBooleanProperty in onAttributesChanged.
		responseWithNoOrder = getBooleanProperty("responseWithNoOrder");
		super.onPropertiesChanged();
	}
	
	@Override
	public void onTrigger(final Entity from) {
		// Only the first item is inspected, and super.onTrigger runs whether or not a bin is
		// present.
		if (hasItem()) { // a bin is on the scanner
			Bin bin = (Bin)getFirstItem();
			scan(bin);
			if (bin.getPcxMoveOrder() == null) { // the bin does not have a move order
				if (!responseWithNoOrder) {
					handleStationQuery(bin);
				}
			} else {
				// No telegram is sent at this point for ordered bins; they are only marked as
				// announced.
				bin.setAnnounced(true);
			}
		}
		super.onTrigger(from);
	}
	
	@Override
	public void handleMoveCompletion(final Bin bin, final PCXBinMoveOrder order) {
		core.logInfo(this, "bin '"+bin+"' has arrived node '"+getNodeName()+"', send response");
		// Without a controller the arrival is still logged, but no response goes out.
		if (controller == null) {
			core.logError(this, "unable to send telegram, no bin controller found for pcx id "+this.pcxId);
			return;
		}
		Response response = new Response();
		ResponseStation station = new ResponseStation();
		station.setFrom(this.getStationName());
		// The trimmed bin id is also the key used for the order lookup below.
		station.setBox(bin.getId().trim());	
		station.setAt(this.getNodeName());
		// Both at and to are set to this node because the bin has already arrived here.
		station.setTo(this.getNodeName());

		// Stays an empty string when no controller holds an order for this barcode.
		String orderno = getOrderNumber(bin.getId().trim());
		station.setOrder(orderno);
		response.setStation(station);
		// add no-data and occupied flags from the move order
		if (bin.getPcxMoveOrder() != null) {
			String occupiedAt = order.getOccupiedAt();
			String nodataAt = order.getNodataAt();
			// A flags block is attached only when at least one location is set; for example,
			// nodataAt "X" with occupiedAt null gives flags holding only a readerr.
			if (occupiedAt != null || nodataAt != null) {
				ResponseFlags flags = new ResponseFlags();				
				station.setFlags(flags);
				if (nodataAt != null) {
					ResponseReader reader = new ResponseReader();
					reader.setAt(nodataAt);
					reader.setSlot("0");
					reader.setReason("no-data");
					ResponseReaderr readerr = new ResponseReaderr();
					readerr.setReader(reader);
					flags.setReaderr(readerr);
				}
				if (occupiedAt != null) {
					ResponseTo to = new ResponseTo();
					to.setTarget(order.getNode());
					to.setAt(occupiedAt);
					to.setLump(order.getNode());
					// Target and lump both take the order's node, and the mode is fixed to "phy".
					to.setMode("phy");
					ResponseOccupied occupied = new ResponseOccupied();
					occupied.setTo(to);
					flags.setOccupied(occupied);
				}
			}
		}
		// The telegram carries the controller's own pcx id and uses the command connection.
		PCXTelegram pcxTelegram = new PCXTelegram(controller.getPcxId(), PCXConnectionType.COMMAND, response);
		controller.sendTelegram(this, pcxTelegram);
	}
	
	public String getOrderNumber(String barcode) {
		String ordernumber = "";
		// Every entity is scanned; if several controllers or relation maps hold the barcode, the
		// last one found wins.
		for (final Entity ent : core.getEntities()) {
			if (ent instanceof PCXBinController) {
				Map<String, Map<String, PCXBinMoveOrder>> ordersList = ((PCXBinController) ent).getOrders();
				for (Map<String, PCXBinMoveOrder> relations: ordersList.values()) {
					if (relations.containsKey(barcode)) {
						ordernumber = relations.get(barcode).getOrder();
					}
				}
			}
		}
		return ordernumber;
	}
	
	/*==============*
	 * UI SECTION
	 *==============*/	
	@Override
	public Color getBackgroundColor() {
		// getFirstItem is null when the scanner is empty, and the error colour takes priority over
		// the occupied colour.
		Bin bin = (Bin)getFirstItem();
		if (isError()) {
			return core.entityErrorColor; 
		} else if (bin != null) {
			return core.entityOccupiedColor1;
		}
		return super.getBackgroundColor();
	}
	
}
