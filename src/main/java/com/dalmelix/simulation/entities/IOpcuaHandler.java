/*
 * Single callback invoked after reconnecting to an OPC UA server.
 */
package com.dalmelix.simulation.entities;

public interface IOpcuaHandler {

	public void onServerReconnect();

}
