package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;

/**
 * Interface to get and handle a FillingStateGroup of entities.
 *
 */
public interface IFillingStateGroupable {

	/**
	 * Takes any Entity, so implementations must cope with entities that have no filling state
	 * group.
	 */
	public boolean sameFillingStateGroup(Entity otherEntity);

	public String getFillingStateGroup();

	public int getBinSystem();

}
