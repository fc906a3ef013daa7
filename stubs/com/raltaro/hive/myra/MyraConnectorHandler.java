// Stand-in for the outside library com.raltaro.hive.myra (not served by any registry): the fleet-controller
// link of MotumAGV, only the members it calls. JSON telegrams, one per line, over a MINA TCP client.
package com.raltaro.hive.myra;

import org.apache.mina.core.session.IoSession;

/** Told of what happens on a MyraConnector. */
public interface MyraConnectorHandler {
	void onConnect(MyraConnector connector, IoSession session);

	void onDisconnect(MyraConnector connector, IoSession session);

	void onReceived(MyraConnector connector, IoSession session, String json);

	void onSent(MyraConnector connector, IoSession session, String data);
}
