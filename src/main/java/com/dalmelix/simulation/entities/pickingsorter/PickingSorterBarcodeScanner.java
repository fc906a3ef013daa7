/*
 * Simulates a barcode scanner beside the sorter that reports what it read from a passing tray as a
 * sequence of telegram stripes. A tray is scanned only when its occupancy status is valid, an item
 * was announced, it has not recirculated, and the announcement point that saw it load is listed in
 * adjacentOccupancyDetection. The read or no-read result colours the scanner green or red until a
 * status event scheduled shortly afterwards sets it back to NONE.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.Viewport;
import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.RuntimeState;
import com.dalmelix.simulation.telegrams.ngkp.TT13Stripe;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PickingSorterBarcodeScanner extends PickingSorterAdjacentPlace {
	private static final long serialVersionUID = 1L;

	private static final BasicStroke DIAGONALLINESTROKE = new BasicStroke(2.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
	
	/**
	 * Compared against the announcement point's function point number in isResponsible.
	 */
	@ListProperty(category="PickingSorterBarcodeScanner", clazz=Integer.class)
	private List<Integer> adjacentOccupancyDetection = new ArrayList<Integer>();
	// a list of waypoint ids. If for any of these an occupancy is detected, the Barcode scanner can be triggered

	@RuntimeState
	private transient ScanResult currentScan;
		
	
	public PickingSorterBarcodeScanner() {
		sizey=2.0;
		sizex=2.0;
		transparent=true;
	}
	
	@Override
	public void onReset() {
		super.onReset();
		currentScan=ScanResult.NONE;
	}
	
	@Override
	public void onDraw(Graphics g, Viewport viewport) {
		super.onDraw(g, viewport);
		
		Graphics2D g2 = (Graphics2D) g;
		Stroke oldStroke = g2.getStroke();
		g2.setStroke(DIAGONALLINESTROKE);
		// Draws the outline's two diagonals, corners 0 to 2 and 1 to 3, forming an X.
		g2.drawLine(xpointsi[0], ypointsi[0], xpointsi[2], ypointsi[2]);
		g2.drawLine(xpointsi[1], ypointsi[1], xpointsi[3], ypointsi[3]);
		g2.setStroke(oldStroke);
	}
	
	public Color getForegroundColor() {
		switch(currentScan) {
		case NOREAD:
			return Color.RED;
		case READ:
			return Color.GREEN;
		default:
			return super.getForegroundColor();
		}
	}
	
	@Override
	public Object clone()  {
		try {
			PickingSorterBarcodeScanner entity = (PickingSorterBarcodeScanner) super.clone();
			// Gives the clone its own list so editing one scanner's detection points does not
			// change the other's.
			entity.adjacentOccupancyDetection = new ArrayList<Integer>(adjacentOccupancyDetection);
			return entity;
		} catch (Exception e) {
			core.logError(this, "unable to clone entity: "+e.toString(), e);
			return null;
		}
	}
	
	@Override
	public void onLoad() {
		// Missing lists from loaded data become empty before the superclass load runs, so
		// isResponsible never sees null.
		if (this.adjacentOccupancyDetection==null) {
			this.adjacentOccupancyDetection = new ArrayList<Integer>();
		}
		super.onLoad();
	}
	
	@Override
	public void onStarted() {
		super.onStarted();
		
	}
	
	
	public void handleTray(PickingSorterTray tray) {
		if (tray.isOccupancyStatusInvalid()) {
			return;
		}
		
		if (!tray.isItemAnnounced()) {
			// there was no announcement before, so there is nothing to do here.
			return;
		}
		
		// A barcode scan is to be triggered. We only do this, if there is no active recirculation. If there is,
		// we are not able to say which Item we are dealing with.
		if (tray.getRecirculationCounter()!=0) {
			return;
		}
		
		
		
		PickingSorterScanner pss = parent.getAnnouncementPoints().get(tray.getItemsOnTraySinceWaypoint());
		
		if (!isResponsible(pss)) {
			// We are not in charge of this Item.
			return;
		}
		
		Item item = tray.getFirstItem();
		
		if (item==null) {
			sendTT13WithBarcode(tray, "NOREAD", true);
			
			setCurrentScan(ScanResult.NOREAD);
		} else {
			// with tag noread we simulate no read case
			String barcode=null;
			// A "barcode" tag overrides the item id as the scanned value; a null or empty result,
			// or a true "noread" tag, is reported as NOREAD.
			if (item.hasTag("barcode")) {
				barcode = item.getStringTag("barcode");
			} else {
				barcode = item.getId();
			}
			
			if (barcode==null || barcode.isEmpty() || item.getBooleanTag("noread")) {
				sendTT13WithBarcode(tray, "NOREAD", true);
				
				setCurrentScan(ScanResult.NOREAD);
			} else {
				sendTT13WithBarcode(tray, barcode, false);
				
				setCurrentScan(ScanResult.READ);
			}
		}
		
		// Resets the display after seventy percent of the sorter's one-carrier time, e.g. a value
		// of 100 puts the reset at now + 70.
		core.addEvent(new PickingSorterBarcodeScannerStatusEvent(core.now()+(7*parent.getRotationVelocityForOneCarrier()/10), this));		
	}
	
	
	
	
	
	
	public void sendTT13WithBarcode(PickingSorterTray tray, String barcode, boolean noRead) {
		TT13Stripe tt13Stripe = new TT13Stripe();
		// The first stripe, field 'V', carries the no-read flag in infoFlags3[1] and marks in
		// acknowledgeExtensions[4] whether the tray has no current order.
		tt13Stripe.setOrder(0);
		tt13Stripe.setDataFieldIdentifier('V');
		tt13Stripe.setAcknowledge(1);
		tt13Stripe.getAcknowledgeExtensions()[4] = (tray.getCurrentOrder()==null);
		tt13Stripe.setTelegramDetail('+');
		tt13Stripe.getInfoFlags3()[0] = true;
		tt13Stripe.getInfoFlags3()[1] = noRead;
		sendStripe(tray, tt13Stripe);
			
		// Barcodes longer than 20 characters go out in 20-character 'b' stripes and the rest goes
		// in a final 'B' stripe padded to 20. For 45 characters: two 'b' stripes with characters 1
		// to 40, then 'B' with the last 5 plus 15 spaces.
		while (barcode.length()>20) {
			tt13Stripe = new TT13Stripe();
			tt13Stripe.setAcknowledge(1);
			tt13Stripe.setOrder(0);
			tt13Stripe.setDataFieldIdentifier('b');
			tt13Stripe.setBarcode(barcode.substring(0, 20));
			barcode = barcode.substring(20);
			sendStripe(tray, tt13Stripe);
		}		

		
		tt13Stripe = new TT13Stripe();
		tt13Stripe.setAcknowledge(1);
		tt13Stripe.setOrder(0);
		tt13Stripe.setDataFieldIdentifier('B');
		tt13Stripe.setTelegramDetail('+');
		tt13Stripe.setBarcode(uniformSSIUnitLabel(barcode));
		sendStripe(tray, tt13Stripe);
	}
	
	private final static String uniformSSIUnitLabel(String barcode) {
		if (barcode.length()<=20) {
			return StringUtils.rightPad(barcode, 20, " ");
		}
		return barcode.substring(0, 20);
	}

	public List<Integer> getAdjacentOccupancyDetection() {
		return adjacentOccupancyDetection;
	}


	public void setAdjacentOccupancyDetection(List<Integer> adjacentOccupancyDetection) {
		this.adjacentOccupancyDetection = adjacentOccupancyDetection;
	}

	public boolean isResponsible(PickingSorterScanner pss) {
		return adjacentOccupancyDetection.contains(pss.getFunctionPointNumber());
	}
	
	public ScanResult getCurrentScan() {
		return currentScan;
	}


	public void setCurrentScan(ScanResult currentScan) {
		this.currentScan = currentScan;
	}

}
