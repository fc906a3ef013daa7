// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** An unsigned value of the width of a Java int. */
public final class UnsignedInteger extends UnsignedNumber {
	private static final long serialVersionUID = 1L;

	private UnsignedInteger(long value) {
		super(value, 0xFFFFFFFFL);
	}

	public static UnsignedInteger valueOf(long value) {
		return new UnsignedInteger(checked(value, 0xFFFFFFFFL, "UnsignedInteger"));
	}

	/** Reads the given bits as an unsigned number. */
	public static UnsignedInteger getFromBits(int bits) {
		return new UnsignedInteger(bits);
	}
}
