// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** A node id with a namespace index and a string identifier. */
public class NodeId {
	private final int namespaceIndex;
	private final String value;

	public NodeId(int namespaceIndex, String value) {
		this.namespaceIndex = namespaceIndex;
		this.value = value;
	}

	public int getNamespaceIndex() {
		return namespaceIndex;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "ns=" + namespaceIndex + ";s=" + value;
	}
}
