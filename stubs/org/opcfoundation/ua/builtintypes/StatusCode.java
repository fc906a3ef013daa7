// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** The status of a read or write: good when the severity bits are 00. */
public class StatusCode {
	private final long value;

	public StatusCode(long value) {
		this.value = value;
	}

	public boolean isGood() {
		return (value & 0xC0000000L) == 0;
	}

	public String getDescription() {
		return String.format("0x%08X", value);
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
