/*
 * A scheduled event that, when it fires, resets each tray in the given collection and then deletes
 * it from the simulation core. The no-argument constructor leaves the collection null.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import com.dalmelix.simulation.core.Event;

import java.util.Collection;

public class PickingSorterTrayRemoveEvent extends Event {

	private static final long serialVersionUID = 1L;

	private Collection<PickingSorterTray> trays;

	public PickingSorterTrayRemoveEvent() {
	}

	public PickingSorterTrayRemoveEvent(Collection<PickingSorterTray> trays, long time) {
		super(time);
		this.trays = trays;
	}

	@Override
	public void onEvent() {
		for (PickingSorterTray entity : trays) {
			entity.onReset();
			core.delEntity(entity);
		}
	}

}
