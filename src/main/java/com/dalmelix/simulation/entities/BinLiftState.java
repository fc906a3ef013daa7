package com.dalmelix.simulation.entities;

/**
 * Stages of the BinLift cycle: travel to an input, take a bin, deliver it to an output, or return
 * home.
 */
public enum BinLiftState {
	IDLE,
	MOVING_TO_INPUT,
	READY_FOR_INPUT,
	AFTER_INPUT,
	MOVING_TO_OUTPUT,
	READY_FOR_OUTPUT,
	MOVING_BACK;
}
