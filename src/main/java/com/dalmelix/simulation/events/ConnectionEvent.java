/*
 * Delivers a connect or disconnect notice for a connection object to an IConnectionListener. The
 * boolean given at construction picks which of the two listener methods runs, and the connection
 * object is passed along unchanged.
 */
package com.dalmelix.simulation.events;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.IConnectionListener;

public class ConnectionEvent extends Event {
	private static final long serialVersionUID = 1L;

	protected boolean connected;

	protected IConnectionListener listener;
	
	protected Object connection;
	
	public ConnectionEvent() {}
	
	/**
	 * Takes no time argument, so this constructor does not set the event's time.
	 */
	public ConnectionEvent(boolean connected, IConnectionListener listener, Object connection) {
		super();
		this.connected = connected;
		this.listener = listener;
		this.connection = connection;
	}

	@Override
	public void onEvent() {
		if (connected)
			listener.onConnect(connection);
		else
			listener.onDisconnect(connection);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+" [time="+time+", order="+order+", created="+created+", connected="+connected+", listener="+listener+"]";
	}
}
