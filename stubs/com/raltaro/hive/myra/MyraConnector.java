// Stand-in for the outside library com.raltaro.hive.myra (not served by any registry): the fleet-controller
// link of MotumAGV, only the members it calls. JSON telegrams, one per line, over a MINA TCP client.
package com.raltaro.hive.myra;

/** A link to the fleet controller. */
public interface MyraConnector {
	boolean isConnected();

	boolean sendMessage(String json);
}
