// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** An unsigned value of the width of a Java byte. */
public final class UnsignedByte extends UnsignedNumber {
	private static final long serialVersionUID = 1L;

	private UnsignedByte(long value) {
		super(value, 0xFFL);
	}

	public static UnsignedByte valueOf(int value) {
		return new UnsignedByte(checked(value, 0xFFL, "UnsignedByte"));
	}

	/** Reads the given bits as an unsigned number. */
	public static UnsignedByte getFromBits(byte bits) {
		return new UnsignedByte(bits);
	}
}
