/*
 * Simulates a conveyor station that asks the PCX host for a bin insert order and then spends
 * printTime printing before it lets the bin go. A bin arriving through onInput clears the printing
 * and printed flags. If the controller has no order for the bin's id, onQuery sends a query
 * telegram and schedules a PCXInsertQueryEvent. onTrigger fetches and deletes the order, then
 * either schedules a PCXInsertedEvent after printTime or, with zero jobs, answers at once;
 * onPrinted ends the print and sends the Bb response. The two flags gate the flow: input is
 * refused while printing, and output is refused until printed is set.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.PCXBinInserterRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.PCXInsertQueryEvent;
import com.dalmelix.simulation.events.PCXInsertedEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.Bb;
import com.dalmelix.simulation.telegrams.pcx.content.Query;
import com.dalmelix.simulation.telegrams.pcx.content.QueryBb;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseFlags;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseReadwrong;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;
import com.obtedor.simulation.entities.steuerexport.jaxb.ISteuerStation;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JFrame;

public class PCXBinInserter extends PCXBinConveyor implements ISteuerStation {

	private static final long serialVersionUID = 1L;
	// configuration parameters
	protected int printTime = 500;
	/**
	 * When true, an error-free print overwrites the bin id with the order's barcode in onPrinted.
	 */
	protected boolean permuteBarcode;
	/**
	 * Runtime switch, cleared by onReset: it adds a readwrong flag to the Bb response, skips the
	 * barcode swap and draws [error].
	 */
	@RuntimeState protected transient boolean forceReadWrongError;
	/**
	 * Runtime switch, cleared by onReset: it skips the barcode swap in onPrinted and draws
	 * [error].
	 */
	@RuntimeState protected transient boolean forceFileWrongError;
	/**
	 * True from the start of a print in onTrigger until onPrinted; it blocks both input and output
	 * and counts as utilized.
	 */
	@RuntimeState protected transient boolean printing;
	/**
	 * True once the current bin's order is done, either printed or skipped for zero jobs; output
	 * waits for it, and onTrigger and onQuery do nothing while it is set.
	 */
	@RuntimeState protected transient boolean printed;

	public void onAttributesChanged() {
		super.onAttributesChanged();
		// Exposes both settings as editable properties; onPropertiesChanged copies the edited
		// values back into the fields.
		setIntegerProperty("printTime", printTime, 0, "PCX BB Printer");
		setBooleanProperty("permuteBarcode", permuteBarcode, "PCX BB Printer");
	}
	
	public void onPropertiesChanged() {
		super.onPropertiesChanged();
		printTime = getIntegerProperty("printTime");
		permuteBarcode = getBooleanProperty("permuteBarcode");
	}
		
	public void onReset() {
		super.onReset();
		printing = false;
		printed = false;
		forceReadWrongError = false;
		forceFileWrongError = false;
	}
	
	/**
	 * Each new bin starts unprinted, and a query goes out only if no order is already stored for
	 * its id, so an order that is already stored avoids the round trip.
	 */
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		// reset printing status
		printing = false;
		printed = false;
		// check for existing order
		Bin bin = (Bin)item;

		if (getPCXBinInsertOrder(bin) == null) {
			onQuery(bin);
		}
	}
	
	public void deletePCXBinInsertOrder(Bin bin) {
		if (controller != null) {
			controller.deletePCXBinInsertOrder(stationName, bin.getId());
		}
	}
	
	/**
	 * Orders are keyed by station name and bin id; without a controller this returns null, which
	 * onInput treats as missing and so sends a query.
	 */
	public PCXBinInsertOrder getPCXBinInsertOrder(Bin bin) {
		if (controller != null) {
			return controller.getPCXBinInsertOrder(stationName, bin.getId());
		}
		return null;
	}
	
	/**
	 * Acts only while the station is error-free, not transferring, holds a bin, and has neither
	 * started nor finished a print; super.onTrigger runs in every case afterwards.
	 */
	public void onTrigger(Entity from) {

		if (!isError() && !inTransfer() && hasItem() && !isPrinting() && !isPrinted()) {

			Bin bin = (Bin)getFirstItem();
			// check insert order
			PCXBinInsertOrder order = getPCXBinInsertOrder(bin);
			// With no order yet nothing changes and the bin stays blocked until a later trigger
			// finds one; the order is deleted before use, so it is consumed once.
			if (order != null) {
				// delete order
				deletePCXBinInsertOrder(bin);
				// check if order needs to be executed
				if (order.getJobs() != 0) {
					// remove job
					// TODO should this only be done after the label has been printed?
					controller.deletePCXBinInsertOrder(nodeName, bin.getId().trim());
					// start printing
					core.logInfo(this, "start printing bb for bin " + bin + ", number of jobs is " + order.getJobs());
					// The print ends at now + printTime; for example, now 12000 with printTime 500
					// schedules the event for 12500, and until then printing refuses input and
					// output.
					printing = true;
					printed = false;
					PCXInsertedEvent e = new PCXInsertedEvent();
					e.setInserter(this);
					e.setInsertOrder(order);
					e.setTime(core.now() + printTime);
					core.addEvent(e);
				}
				else {
					// need to handle bin
					printed = true;
					// Zero jobs means no print time: printed is set at once and the response is
					// sent immediately, so the bin can leave on this same trigger.
					core.logInfo(this, "skip printing bb for bin " + bin);
					handleBBResponse(order);
				}
			}
		}
		super.onTrigger(from);
	}
	
	/**
	 * Clears printing, sets printed, optionally renames the bin, sends the response, then triggers
	 * so the waiting output can move the bin.
	 */
	public void onPrinted(PCXBinInsertOrder order) {
		// finished printing
		printing = false;
		printed = true;
		Bin bin = (Bin)getFirstItem();
		// there should be a bin if onPrinted() was called
		if (!isForceFileWrongError() && !isForceReadWrongError()) {
			core.logInfo(this, "finished printing bb for bin " + bin);
			// permute id
			if (permuteBarcode) {
				permuteBarcode(bin, order.getBarcode());
			}
		}
		else {
			core.logInfo(this, "finished printing bb for bin " + bin + " with forced error");
		}
		// send pcx response
		handleBBResponse(order);
		// trigger if required
		triggerEntity();
	}
	
	public void permuteBarcode(Bin bin, String barcode) {
		core.logInfo(this, "permute new id for bin " + bin + ": " + barcode);
		bin.setId(barcode);
	}

	/**
	 * Takes box, station and order from the order, not from the bin, and sends them as a COMMAND
	 * telegram on pcxId; flags are attached only when forced read-wrong is on.
	 */
	public void handleBBResponse(PCXBinInsertOrder order) {
		core.logInfo(this, "handle bb response");
		// create bb response
		Bb bbResponse = new Bb();
		bbResponse.setBox(order.getBox());
		bbResponse.setFrom(order.getStation());
		bbResponse.setOrder(order.getOrder());
		// check for flags
		ResponseFlags flags = new ResponseFlags();
		if (isForceReadWrongError()) {
			flags.setReadwrong(new ResponseReadwrong());
			bbResponse.setFlags(flags);
		}
		if (isForceFileWrongError()) {
		}

		// wrap response
		PCXTelegram telegram = new PCXTelegram();
		telegram.setConnectionId(pcxId);
		telegram.setPcxConnectionType(PCXConnectionType.COMMAND);
		telegram.setPayload(bbResponse);
		sendTelegram(telegram);
	}
	
	public boolean isUtilized() {
		return super.isUtilized() || printing;
	}
	
	/**
	 * Sends only while the bin is still here and no print has started or finished; the order field
	 * goes out empty, and the event scheduled 5000 later carries this station and the bin.
	 */
	public void onQuery(Bin bin) {
		if (hasItem(bin) && !printing && !printed) {
			// prepare message towards pcx
			core.logInfo(this, "handle bb query for bin " + bin);
			QueryBb bbQuery = new QueryBb();
			bbQuery.setBox(bin.getId());
			bbQuery.setFrom(getStationName());
			bbQuery.setOrder("");

			Query query = new Query();
			query.setBb(bbQuery);

			// send message
			PCXTelegram wrapT4WP = new PCXTelegram();
			wrapT4WP.setConnectionId(pcxId);
			wrapT4WP.setPcxConnectionType(PCXConnectionType.COMMAND);
			wrapT4WP.setPayload(query);
			sendTelegram(wrapT4WP);
			// create event for pcx bin insert query
			PCXInsertQueryEvent e = new PCXInsertQueryEvent();
			e.setTime(core.now() + 5000L);
			e.setInserter(this);
			e.setBin(bin);
			core.addEvent(e);
		}
	}
	
	public boolean readyForInput(Entity input, Item item) {
		// if printing do not accept any input
		if (printing) {
			return false;
		}
		return super.readyForInput(input, item);
	}
	
	/**
	 * A bin whose order never arrives keeps printed false and so never leaves.
	 */
	public boolean readyForOutput(Entity output, Item item) {
		// wait until printing has finished
		if (printing || !printed) {
			return false;
		}
		return super.readyForOutput(output, item);
	}

	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new PCXBinInserterRuntimeDialog(parent);
	}
	
	public Color getBackgroundColor() {
		if (isPrinting()) {
			return core.entityBusyColor;
		}
		return super.getBackgroundColor();
	}
	
	/**
	 * Draws the outline, then a second one inset by 2 pixels; getViewportPolygon refills the
	 * reused xpointsi/ypointsi arrays on each call.
	 */
	public void onDraw(Graphics g, Viewport viewport) {
		// convert coordinates to screen
		getViewportPolygon(viewport, xpointsi, ypointsi);
		if (!transparent) {
			// draw background
			g.setColor(getBackgroundColor());
			g.fillPolygon(xpointsi, ypointsi, xpointsi.length);
		}
		// foreground
		g.setColor(getForegroundColor());
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);
		// Shifts corner 0 right-down, 1 left-down, 2 left-up and 3 right-up, which insets the
		// shape when the corners run clockwise from top-left; at least four points are needed.
		xpointsi[0] += 2;
		ypointsi[0] += 2;
		xpointsi[1] -= 2;
		ypointsi[1] += 2;
		xpointsi[2] -= 2;
		ypointsi[2] -= 2;
		xpointsi[3] += 2;
		ypointsi[3] -= 2;
		g.drawPolygon(xpointsi, ypointsi, xpointsi.length);

		if (viewport.showDetails(core)) {
			g.drawString(getId(), xpointsi[0] + 4, ypointsi[0] + 14);
			g.drawString(getAliasId(), xpointsi[0] + 4, ypointsi[0] + 28);
			if (forceFileWrongError || forceReadWrongError) {
				g.drawString("[error]", xpointsi[0] + 4, ypointsi[0] + 42);
			}
			g.drawString(getNodeName(), xpointsi[3] + 4, ypointsi[3] - 5);
		}
	}
	
	// getter/setter
	public int getPrintTime() {
		return printTime;
	}

	public void setPrintTime(int printTime) {
		this.printTime = printTime;
	}

	public boolean isForceReadWrongError() {
		return forceReadWrongError;
	}

	public void setForceReadWrongError(boolean forceReadWrongError) {
		this.forceReadWrongError = forceReadWrongError;
	}

	public boolean isForceFileWrongError() {
		return forceFileWrongError;
	}

	public void setForceFileWrongError(boolean forceFileWrongError) {
		this.forceFileWrongError = forceFileWrongError;
	}

	public boolean isPermuteBarcode() {
		return permuteBarcode;
	}

	public void setPermuteBarcode(boolean permuteBarcode) {
		this.permuteBarcode = permuteBarcode;
	}

	public boolean isPrinting() {
		return printing;
	}

	public void setPrinting(boolean printing) {
		this.printing = printing;
	}

	public boolean isPrinted() {
		return printed;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

}
