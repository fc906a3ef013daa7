package com.dalmelix.simulation.entities;

/**
 * possible shuttle states
 */
public enum VirtualShuttleState {

	/**
	 * the shuttle is idle and does not move
	 */
	IDLE,

	/**
	 * the shuttle is currently moving to the input for a product
	 */
	MOVING_TO_INPUT,

	/**
	 * the shuttle is ready to receive the next product
	 */
	READY_FOR_INPUT,

	/**
	 * the product was entered, the shuttle can move to the output
	 */
	AFTER_INPUT,

	/**
	 * the shuttle is currently moving to the output for a product
	 */
	MOVING_TO_OUTPUT,

	/**
	 * the shuttle is ready to deliver the next product
	 */
	READY_FOR_OUTPUT,

	/**
	 * the shuttle is currently moving to the initial position
	 */
	MOVING_BACK

}
