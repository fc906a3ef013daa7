/*
 * Component type tag for a pouch unloading station area; it only reports its TYPE.
 */
package com.dalmelix.simulation.entities.translog;

public class OverheadPouchUnloadingStationAreaComponent extends AbstractOverheadComponent {

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "PouchUnLoadingStationArea";

	@Override
	public String getType() {
		return TYPE;
	}
}
