// Stand-in for the outside OPC UA client SDK com.prosysopc.ua (not served by any registry): only the members
// that ConnectorOPCUA calls. The OPC UA protocol work is handed to Eclipse Milo's client (sdk-client).
package com.prosysopc.ua.client;

import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.core.ServerState;
import org.opcfoundation.ua.core.ServerStatusDataType;

/** Told of the server status that the client polls. */
public interface ServerStatusListener {
	void onStatusChange(UaClient client, ServerStatusDataType status);

	void onStateChange(UaClient client, ServerState oldState, ServerState newState);

	void onShutdown(UaClient client, long millisToShutdown, LocalizedText reason);
}
