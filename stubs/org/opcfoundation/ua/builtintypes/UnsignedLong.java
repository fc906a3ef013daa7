// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** An unsigned value of the width of a Java long. */
public final class UnsignedLong extends UnsignedNumber {
	private static final long serialVersionUID = 1L;

	private UnsignedLong(long value) {
		super(value, -1L);
	}

	public static UnsignedLong valueOf(long value) {
		return new UnsignedLong(checked(value, -1L, "UnsignedLong"));
	}

	/** Reads the given bits as an unsigned number. */
	public static UnsignedLong getFromBits(long bits) {
		return new UnsignedLong(bits);
	}
}
