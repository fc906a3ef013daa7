// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** A text with its locale. */
public class LocalizedText {
	private final String text;

	public LocalizedText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
