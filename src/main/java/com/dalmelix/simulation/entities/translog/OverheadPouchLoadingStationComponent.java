/*
 * Component type tag for a pouch loading station, carrying a station type set through the property
 * editor.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.properties.StringProperty;

public class OverheadPouchLoadingStationComponent extends AbstractOverheadComponent {

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "PouchLoadingStation";

	/**
	 * The annotation limits the choice to MANUAL, AUTOMATIC or SIDELOADING.
	 */
	@StringProperty(allowed = { "MANUAL", "AUTOMATIC", "SIDELOADING" }, tooltip = "Type of Loading-Station")
	protected String			stationType;

	@Override
	public String getType() {
		return TYPE;
	}

	public String getStationType() {
		return this.stationType;
	}

	public void setStationType(String stationType) {
		this.stationType = stationType;
	}

}
