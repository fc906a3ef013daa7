/*
 * Roaming shuttle drive modes: STORAGE after reset, CONNECTING after a roaming switch.
 */
package com.dalmelix.simulation.entities;

public enum BinFlexiRoamingShuttleDriveMode {
	UNKNOWN,
	STORAGE,
	CONNECTING
}
