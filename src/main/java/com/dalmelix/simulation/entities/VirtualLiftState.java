package com.dalmelix.simulation.entities;

/**
 * Normal cycle: IDLE, MOVING_TO_INPUT, READY_FOR_INPUT, AFTER_INPUT, MOVING_TO_OUTPUT,
 * READY_FOR_OUTPUT, then IDLE again. MOVING_BACK also ends in IDLE.
 */
public enum VirtualLiftState
{
	/**
	 * the lift does not plan to move.
	 */
	IDLE,
	
	/**
	 * the lift is moving to another entity to pick up an item. After finished the movement the
	 * lift is in state READY_FOR_INPUT.
	 */
	MOVING_TO_INPUT,
	
	/**
	 * the lift is positioned in front of an entity to pick up one item.
	 */
	READY_FOR_INPUT,
	
	/**
	 * the lift is carrying an item and waits for the next commands.
	 */
	AFTER_INPUT,
	
	/**
	 * the lift is moving to another entity to put down an item. After finished the movement the
	 * lift is in state READY_FOR_OUTPUT.
	 */
	MOVING_TO_OUTPUT,
	
	/**
	 * the lift is positioned in front of an entity to put down one item.
	 */
	READY_FOR_OUTPUT,
	
	/**
	 * the lift is moving back to the initial position, since no work is found.
	 */
	MOVING_BACK
}
