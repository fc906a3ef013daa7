package com.dalmelix.simulation.telegrams.pcx.driver;

/**
 * Type of connection.
 */
public enum PCXConnectionType {
	/**
	 * Passed to the handler with every received telegram and shown in toString().
	 */
	COMMAND, STATUS;
}
