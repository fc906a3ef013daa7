// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** An unsigned value of the width of a Java short. */
public final class UnsignedShort extends UnsignedNumber {
	private static final long serialVersionUID = 1L;

	private UnsignedShort(long value) {
		super(value, 0xFFFFL);
	}

	public static UnsignedShort valueOf(int value) {
		return new UnsignedShort(checked(value, 0xFFFFL, "UnsignedShort"));
	}

	/** Reads the given bits as an unsigned number. */
	public static UnsignedShort getFromBits(short bits) {
		return new UnsignedShort(bits);
	}
}
