/*
 * Phases of one turntable cycle, listed in the order they occur.
 */
package com.dalmelix.simulation.entities;

public enum VirtualTurnTableState
{
	IDLE, TURNING_TO_INPUT, READY_FOR_INPUT, AFTER_INPUT, TURNING_TO_OUTPUT, READY_FOR_OUTPUT, AFTER_OUTPUT, TURNING_BACK;
}
