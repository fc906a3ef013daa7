package com.dalmelix.simulation.entities;

/**
 * Interface to implement for an entity that can handle connection
 * assignment for its NGKP-ports with a telegram.
 */
public interface IDynamicNGKPPortAssignment {

	/**
	 * Same signature as getId in IInterruptable and IRackLocation, so one method serves all of
	 * them.
	 */
	public String getId();

	/**
	 * Handles the received telegram to establish a NGKP connection with the
	 * given parameters.
	 *
	 * @param connection The connection
	 */
	public void onConnectionPortAssigment(ConnectorNGKPConnection connection);

}
