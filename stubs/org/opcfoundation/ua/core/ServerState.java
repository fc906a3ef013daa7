// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.core;

/** The state of an OPC UA server, in the order of the standard's enumeration values. */
public enum ServerState {
	Running, Failed, NoConfiguration, Suspended, Shutdown, Test, CommunicationFault, Unknown;
}
