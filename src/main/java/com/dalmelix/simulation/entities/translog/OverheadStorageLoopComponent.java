/*
 * Component type tag for a storage loop with two integer settings, an empty capacity and an empty
 * priority, both edited through integer properties.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.properties.IntegerProperty;

public class OverheadStorageLoopComponent extends AbstractOverheadComponent {

	private static final long serialVersionUID = 1L;

	public static final String TYPE = "StorageLoop";

	/**
	 * Stored as a plain int with no range check in this class.
	 */
	@IntegerProperty(tooltip = "Empty Pouches allowed in this loop or not")
	protected int			emptyCapacity;

	/**
	 * Read and written only through the getter and setter here; no ordering logic uses it in this
	 * class.
	 */
	@IntegerProperty(tooltip = "represents the Order in which the Loops will be emptied")
	protected int			emptyPriority;

	@Override
	public String getType() {
		return TYPE;
	}

	public int getEmptyCapacity() {
		return this.emptyCapacity;
	}

	public void setEmptyCapacity(int emptyCapacity) {
		this.emptyCapacity = emptyCapacity;
	}

	public int getEmptyPriority() {
		return this.emptyPriority;
	}

	public void setEmptyPriority(int emptyPriority) {
		this.emptyPriority = emptyPriority;
	}

}
