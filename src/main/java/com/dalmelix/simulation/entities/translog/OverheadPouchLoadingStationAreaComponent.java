/*
 * Component type tag for a pouch loading station area; it only reports its TYPE.
 */
package com.dalmelix.simulation.entities.translog;

public class OverheadPouchLoadingStationAreaComponent extends AbstractOverheadComponent {

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "PouchLoadingStationArea";

	@Override
	public String getType() {
		return TYPE;
	}
}
