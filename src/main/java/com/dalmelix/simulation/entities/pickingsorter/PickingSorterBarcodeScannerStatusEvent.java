/*
 * Scheduled event that returns a barcode scanner's displayed result to NONE when it fires, ending
 * the red or green highlight set by the scan.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Event;

public class PickingSorterBarcodeScannerStatusEvent extends Event {

	private static final long serialVersionUID = 1L;

	private PickingSorterBarcodeScanner entity;
	private final ScanResult newScanResult = ScanResult.NONE;
		
	public PickingSorterBarcodeScannerStatusEvent() {
	}
	
	public PickingSorterBarcodeScannerStatusEvent(long time, PickingSorterBarcodeScanner entity) {
		super(time);
		this.entity=entity;
	}
	
	public void onEvent() {
		entity.setCurrentScan(newScanResult);
	}
}
