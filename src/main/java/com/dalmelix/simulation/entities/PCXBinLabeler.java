/*
 * Simulates a conveyor labeling station that requests a labeling order from the PCX host and holds
 * each bin until it is labeled or skipped. onInput resets the flags and, when the controller has
 * no order for the bin, onQuery sends a labeling query and schedules a PCXLabelQueryEvent.
 * onTrigger consumes the order: a non-empty layout without skip schedules a PCXLabeledEvent after
 * printTime, while a skip or an empty layout only marks the bin printed. onPrinted ends the print,
 * tags the bin and sends the labeling response. The printing and printed flags gate input and
 * output.
 */
package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.dialogs.PCXBinLabelerRuntimeDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.events.PCXLabelQueryEvent;
import com.dalmelix.simulation.events.PCXLabeledEvent;
import com.dalmelix.simulation.items.Bin;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.pcx.PCXTelegram;
import com.dalmelix.simulation.telegrams.pcx.content.Query;
import com.dalmelix.simulation.telegrams.pcx.content.QueryLabeling;
import com.dalmelix.simulation.telegrams.pcx.content.Response;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseFlags;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseLabeling;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseReadwrong;
import com.dalmelix.simulation.telegrams.pcx.content.ResponseSkip;
import com.dalmelix.simulation.telegrams.pcx.driver.PCXConnectionType;
import com.obtedor.simulation.entities.steuerexport.jaxb.ISteuerStation;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JFrame;

public class PCXBinLabeler extends PCXBinConveyor implements ISteuerStation {

	private static final long serialVersionUID = 1L;
	// configuration parameters
	protected int printTime = 500;
	/**
	 * When true, an error-free print replaces the bin id with the order's barcode.
	 */
	protected boolean permuteBarcode;
	/**
	 * Runtime test switch cleared on reset; it sets a readwrong flag in the labeling response and
	 * shows [error].
	 */
	@RuntimeState protected transient boolean forceReadWrongError;
	/**
	 * Runtime test switch cleared on reset; it suppresses the id replacement and shows [error].
	 */
	@RuntimeState protected transient boolean forceFileWrongError;
	/**
	 * Set while a label print is pending; it refuses input and output and counts toward
	 * utilization.
	 */
	@RuntimeState protected transient boolean printing;
	/**
	 * Set once the bin's order is finished, printed or skipped; output requires it.
	 */
	@RuntimeState protected transient boolean printed;

	public void onAttributesChanged() {
		super.onAttributesChanged();
		// Registers both settings under the PCX Bin Labeler group; edited values come back through
		// onPropertiesChanged.
		setIntegerProperty("printTime", printTime, 0, "PCX Bin Labeler");
		setBooleanProperty("permuteBarcode", permuteBarcode, "PCX Bin Labeler");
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
	 * Clears the flags for the new bin and sends a labeling query unless the controller already
	 * holds an order for its id.
	 */
	public void onInput(Entity input, Item item) {
		super.onInput(input, item);
		// reset printing status
		printing = false;
		printed = false;
		// check for existing order
		Bin bin = (Bin)item;
		if (getLabelingOrder(bin) == null) {
			onQuery(bin);
		}
	}
	
	public void removeLabelingOrder(Bin bin) {
		if (controller != null) {
			controller.deleteLabelingOrder(stationName, bin.getId());
		}
	}
	
	/**
	 * Looks the order up by station name and current bin id; returns null without a controller.
	 */
	public PCXBinLabelOrder getLabelingOrder(Bin bin) {
		if (controller != null) {
			return controller.getLabelingOrder(stationName, bin.getId());
		}
		return null;
	}
	
	/**
	 * Runs the order logic only for an idle, error-free station holding an unprocessed bin, then
	 * always passes on to super.onTrigger.
	 */
	public void onTrigger(Entity from) {
		if (!isError() && !inTransfer() && hasItem() && !isPrinting() && !isPrinted()) {
			Bin bin = (Bin)getFirstItem();
			// check labeling order
			PCXBinLabelOrder order = getLabelingOrder(bin);
			// The order is removed before it is acted on, so each order drives at most one print
			// or skip.
			if (order != null) {
				// delete order
				removeLabelingOrder(bin);
				// check if order needs to be executed
				if (!order.getLayout().isEmpty()) {
					// Printing needs a non-empty layout and no skip; the other two branches only
					// set printed so output can release the bin, and they send no response
					// telegram.
					if (!order.isSkip()) {
						// start printing
						core.logInfo(this, "start printing label for bin " + bin + ", number of values is " + order.getValuesByNames());
						printing = true;
						printed = false;
						PCXLabeledEvent e = new PCXLabeledEvent();
						e.setLabeler(this);
						e.setLabelOrder(order);
						// Fires printTime after now; for example, 3000 + 500 gives 3500.
						e.setTime(core.now() + printTime);
						core.addEvent(e);
					} else {
						// need to handle bin
						printed = true;
						core.logInfo(this, "skip printing label for bin " + bin);
					}
				} else {
					// need to handle bin
					printed = true;
					core.logInfo(this, "no layout to print for bin " + bin + " - skipping");
				}
			}
		}
		super.onTrigger(from);
	}
	
	/**
	 * The id swap happens before the response, which takes box and order from the order object;
	 * triggerEntity then lets output proceed.
	 */
	public void onPrinted(PCXBinLabelOrder order) {
		// finished printing
		printing = false;
		printed = true;
		Bin bin = (Bin)getFirstItem();
		// there should be a bin if onPrinted() was called
		if (!isForceFileWrongError() && !isForceReadWrongError()) {
			core.logInfo(this, "finished printing label for bin " + bin);
			// permute id
			if (permuteBarcode) {
				permuteBarcode(bin, order.getBarcode());
			}
		}
		else {
			core.logInfo(this, "finished printing label for bin " + bin + " with forced error");
		}
		// send pcx response
		handleLabelResponse(order, bin);
		// trigger if required
		triggerEntity();
	}
	
	public void permuteBarcode(Bin bin, String barcode) {
		core.logInfo(this, "permute new id for bin " + bin + ": " + barcode);
		bin.setId(barcode);
	}

	/**
	 * Wraps the labeling part in a Response sent on pcxId as a COMMAND telegram, and stores the
	 * order number on the bin as the orderNumber tag. A single flags object collects readwrong and
	 * skip, so both can appear together.
	 */
	public void handleLabelResponse(PCXBinLabelOrder order, Bin bin) {
		core.logInfo(this, "handle label response");
		// create labeling response
		ResponseLabeling responseLabeling = new ResponseLabeling();
		responseLabeling.setBox(order.getBox());
		responseLabeling.setFrom(order.getStation());
		responseLabeling.setOrder(order.getOrder());
		bin.setStringTag("orderNumber", order.getOrder());
		Response response = new Response();
		response.setLabeling(responseLabeling);
		// check for flags
		ResponseFlags flags = new ResponseFlags();
		if (isForceReadWrongError()) {
			flags.setReadwrong(new ResponseReadwrong());
			responseLabeling.setFlags(flags);
		}
		if (isForceFileWrongError()) {
		}
		if (order.isSkip()) {
			flags.setSkip(new ResponseSkip());
			responseLabeling.setFlags(flags);
		}

		// wrap response
		PCXTelegram wrapT4WP = new PCXTelegram();
		wrapT4WP.setConnectionId(pcxId);
		wrapT4WP.setPcxConnectionType(PCXConnectionType.COMMAND);
		wrapT4WP.setPayload(response);
		sendTelegram(wrapT4WP);
	}
	
	public void onQuery(Bin bin) {
		// Queries only while the bin is on the station and no print is pending or done; the order
		// is sent empty, and a PCXLabelQueryEvent for this bin is scheduled 5000 later.
		if (hasItem(bin) && !printing && !printed) {
			// prepare message towards pcx
			core.logInfo(this, "handle label query for bin " + bin);
			QueryLabeling labelingQuery = new QueryLabeling();
			labelingQuery.setBox(bin.getId());
			labelingQuery.setOrder("");
			labelingQuery.setFrom(getStationName());

			Query query = new Query();
			query.setLabeling(labelingQuery);

			// send message
			PCXTelegram wrapT4WP = new PCXTelegram();
			wrapT4WP.setConnectionId(pcxId);
			wrapT4WP.setPcxConnectionType(PCXConnectionType.COMMAND);
			wrapT4WP.setPayload(query);
			sendTelegram(wrapT4WP);
			// create event for pcx bin label query
			PCXLabelQueryEvent e = new PCXLabelQueryEvent();
			e.setTime(core.now() + 5000L);
			e.setLabeler(this);
			e.setBin(bin);
			core.addEvent(e);
		}
	}
	
	public boolean isUtilized() {
		return super.isUtilized() || printing;
	}
	
	public boolean readyForInput(Entity input, Item item) {
		// if printing do not accept any input
		if (printing) {
			return false;
		}
		return super.readyForInput(input, item);
	}
	
	/**
	 * Holds the bin until a print or skip sets printed; without an order it stays.
	 */
	public boolean readyForOutput(Entity output, Item item) {
		// wait until printing has finished
		if (printing || !printed) {
			return false;
		}
		return super.readyForOutput(output, item);
	}

	public EntityRuntimeDialog getRuntimeDialog(JFrame parent) {
		return new PCXBinLabelerRuntimeDialog(parent);
	}
	
	public Color getBackgroundColor() {
		if (isPrinting()) {
			return core.entityBusyColor;
		}
		return super.getBackgroundColor();
	}
	
	/**
	 * Outline plus a copy inset 2 pixels per corner; the texts go through drawRotatedString, while
	 * [error] is placed with plain drawString at the inset corner 0.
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
		// Shifts corner 0 right-down, 1 left-down, 2 left-up and 3 right-up; the polygon needs at
		// least four points.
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
			drawRotatedString(g, getId(), 0, 4, 14);
			drawRotatedString(g, getAliasId(), 0, 4, 28);
			if (forceFileWrongError || forceReadWrongError) {
				g.drawString("[error]", xpointsi[0] + 4, ypointsi[0] + 42);
			}
			drawRotatedString(g, getNodeName(), 3, 4, -5);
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
