// Stand-in for the outside library com.raltaro.wasoc (not served by any registry): written from its callers in this tree.
package com.raltaro.wasoc.api.cfg;

import com.raltaro.wasoc.internal.nio.protocol.ProtocolAdapter;

/**
 * Base of all connection configs: name (registry key), host and port, server or client socket,
 * and the execution group whose single thread delivers the telegrams and link callbacks.
 * Subclasses supply the protocol adapter; the protocol timings live there.
 */
public abstract class WaSocConnectionCfg {

	protected String name;
	protected String host;
	protected int port;
	protected boolean serverSocket;
	protected String executionGroup;

	public WaSocConnectionCfg(String name, String host, int port, boolean serverSocket) {
		this.name = name;
		this.host = host;
		this.port = port;
		this.serverSocket = serverSocket;
	}

	/**
	 * Builds a fresh adapter from the current settings; called once per configured connection.
	 */
	public abstract ProtocolAdapter createProtocolAdapter();

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean isServerSocket() {
		return serverSocket;
	}

	public void setServerSocket(boolean serverSocket) {
		this.serverSocket = serverSocket;
	}

	/** The group defaults to the connection name, so each connection gets its own thread. */
	public String getExecutionGroup() {
		return executionGroup != null ? executionGroup : name;
	}

	public void setExecutionGroup(String executionGroup) {
		this.executionGroup = executionGroup;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + name + (serverSocket ? " listening on " : " connecting to ") + host + ":" + port + "]";
	}
}
