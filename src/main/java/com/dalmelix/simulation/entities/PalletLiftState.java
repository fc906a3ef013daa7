package com.dalmelix.simulation.entities;

/**
 * State of {@link PalletLift}.
 */
public enum PalletLiftState {

	/**
	 * Initial state.
	 */
	IDLE,

	/**
	 * Moving to input entity.
	 */
	MOVING_TO_INPUT,

	/**
	 * Ready to receive an item from input entity.
	 */
	READY_FOR_INPUT,

	/**
	 * Item has been received. State before moving to output entity.
	 */
	AFTER_INPUT,

	/**
	 * Moving to output entity.
	 */
	MOVING_TO_OUTPUT,

	/**
	 * Ready to send an items to output entity.
	 */
	READY_FOR_OUTPUT,

	/**
	 * Moving back to initial input entity.
	 */
	MOVING_BACK
}
