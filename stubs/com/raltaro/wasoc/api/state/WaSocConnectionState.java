// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.state;

import java.net.SocketAddress;

/**
 * Live state of one connection, kept current by the connection.
 */
public class WaSocConnectionState {

	private volatile boolean connected;
	private volatile boolean enabled = true;
	private volatile SocketAddress socketAddress;

	public boolean isConnected() {
		return connected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** The peer's address while connected, else null. */
	public SocketAddress getSocketAddress() {
		return socketAddress;
	}

	public void setConnected(SocketAddress peer) {
		this.socketAddress = peer;
		this.connected = peer != null;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return (enabled ? "enabled" : "disabled") + (connected ? ", connected to " + socketAddress : ", not connected");
	}
}
