/*
 * Component type tag for a pouch unloading station that also carries a list of destination names.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.properties.StringProperty;

import java.util.List;

public class OverheadPouchUnloadingStationComponent extends AbstractOverheadComponent {

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "PouchUnloadingStation";

	/**
	 * The setter stores the given list itself and the getter returns that same list, so callers
	 * share one list.
	 */
	@StringProperty(tooltip = "List of possible destinations that empty pouches can reach from this Point")
	protected List<String> emptyDestinations;

	@Override
	public String getType() {
		return TYPE;
	}

	public List<String> getEmptyDestinations() {
		return this.emptyDestinations;
	}

	public void setEmptyDestinations(List<String> emptyDestinations) {
		this.emptyDestinations = emptyDestinations;
	}

}
