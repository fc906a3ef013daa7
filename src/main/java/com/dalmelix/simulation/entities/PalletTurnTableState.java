package com.dalmelix.simulation.entities;

/**
 * The different states of a PalletTurnTable
 * 
 * @see PalletTurnTable
 */
public enum PalletTurnTableState {

	/**
	 * These are listed in cycle order; TURNING_BACK returns to IDLE.
	 */
	IDLE,
	TURNING_TO_INPUT,
	READY_FOR_INPUT,
	AFTER_INPUT,
	TURNING_TO_OUTPUT,
	READY_FOR_OUTPUT,
	AFTER_OUTPUT,
	TURNING_BACK			
}
