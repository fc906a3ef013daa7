package com.dalmelix.simulation.entities;

import java.io.Serializable;

/**
 * Insert order for one box at a station: order reference, barcode and number of jobs. Kept by the
 * PCX bin controller per station and box; base of the print and label orders.
 */
public class PCXBinInsertOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String box = "";
	protected String station = "";
	protected String order = "";
	protected String barcode = "";
	protected int jobs = 0;

	public PCXBinInsertOrder() {
	}

	@Override
	public String toString() {
		return "PCXBinInsertOrder [box=" + box + ", station=" + station + ", order=" + order
				+ ", barcode=" + barcode + ", jobs=" + jobs + "]";
	}

	public String getBox() {
		return box;
	}

	public void setBox(String box) {
		this.box = box;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getJobs() {
		return jobs;
	}

	public void setJobs(int jobs) {
		this.jobs = jobs;
	}
}
