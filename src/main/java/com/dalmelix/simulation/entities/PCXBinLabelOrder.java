/*
 * Holds a labeling order: an insert order plus a layout name, skip and unknown flags and a map of
 * named values. All four fields are final. The constructors copy the given map, so later changes
 * by the caller don't reach it, but getValuesByNames hands out the stored map itself.
 */
package com.dalmelix.simulation.entities;

import java.io.Serializable;
import java.util.HashMap;

public class PCXBinLabelOrder extends PCXBinInsertOrder implements Serializable {

	private static final long serialVersionUID = 1L;
	// member
	private final String layout;
	private final boolean skip;
	private final boolean unknown;
	private final HashMap<String, String> valuesByNames;

	/**
	 * Defaults: empty layout, both flags false, empty map.
	 */
	protected PCXBinLabelOrder(){
		this.layout = "";
		this.skip = false;
		this.unknown = false;
		this.valuesByNames = new HashMap<>();
	}

	public PCXBinLabelOrder(String layout, boolean skip, HashMap<String, String> valuesByNames) {
		this.layout = layout;
		this.skip = skip;
		// Copying the map throws NullPointerException if the caller passes null; unknown stays
		// false in this form.
		this.valuesByNames = new HashMap<>(valuesByNames);
		this.unknown = false;
	}

	public PCXBinLabelOrder(String layout, boolean skip, boolean unknown, HashMap<String, String> valuesByNames) {
		this.layout = layout;
		this.skip = skip;
		this.unknown = unknown;
		this.valuesByNames = new HashMap<>(valuesByNames);
	}

	/**
	 * Lists the inherited fields directly, then appends super.toString.
	 */
	@Override
	public String toString() {
		return "PCXBinLabelOrder{" +
				"layout='" + layout + '\'' +
				", skip=" + skip +
				", unknown=" + unknown +
				", valuesByNames=" + valuesByNames +
				", box='" + box + '\'' +
				", station='" + station + '\'' +
				", order='" + order + '\'' +
				", barcode='" + barcode + '\'' +
				", jobs=" + jobs +
				"} " + super.toString();
	}

	public boolean isSkip() {
		return skip;
	}

	public HashMap<String, String> getValuesByNames() {
		return valuesByNames;
	}

	public String getLayout() {
		return layout;
	}

	public boolean isUnknown() {
		return unknown;
	}
}
