package com.dalmelix.simulation.entities;

/**
 * Interface to implement for an entity that can be interrupted an is able for
 * manual entity handling.
 */
public interface IInterruptable {

	/**
	 * Same signature as getId in the other entity interfaces. switchInterrupt toggles, so calling
	 * it twice restores the state.
	 */
	public String getId();

	/**
	 * Determines if the entity is interrupted.
	 */
	public boolean isInterrupted();

	/**
	 * Switches the interrupt state.
	 */
	public void switchInterrupt();

	/**
	 * Determines if the entity has an error.
	 */
	public boolean isError();

}
