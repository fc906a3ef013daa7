// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** A value read from a node, with its status. */
public class DataValue {
	private final Variant value;
	private final StatusCode statusCode;

	public DataValue(Variant value, StatusCode statusCode) {
		this.value = value;
		this.statusCode = statusCode;
	}

	public Variant getValue() {
		return value;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
