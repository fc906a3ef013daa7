// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.core;

/** The status of a server, passed to status listeners. */
public class ServerStatusDataType {
	private final ServerState state;

	public ServerStatusDataType(ServerState state) {
		this.state = state;
	}

	public ServerState getState() {
		return state;
	}
}
