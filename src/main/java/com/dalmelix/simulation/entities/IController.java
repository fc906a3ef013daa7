package com.dalmelix.simulation.entities;

import com.dalmelix.simulation.core.Entity;

import java.util.List;

/**
 * Interface for the connectors like PBL-, PCX-, and NGKP-Controller.
 */
public interface IController {

	/**
	 * Get ConnectorID.
	 *
	 * @return The ID of the PBL- or PCX-Controller.
	 */
	public String getId();

	/**
	 * Get entities connected to this controller.
	 * 
	 * @return The entities
	 */
	public List<Entity> getEntities();

}
