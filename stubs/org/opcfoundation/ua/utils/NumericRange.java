// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.utils;

/** An index range selecting one element of an array value. */
public class NumericRange {
	private final int index;

	public NumericRange(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return Integer.toString(index);
	}
}
