// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** Unsigned value kept in the low bits of a long. */
public final class UnsignedShort extends Number {
	private static final long serialVersionUID = 1L;
	private final long value;

	private UnsignedShort(long value) {
		this.value = value & 0xFFFFL;
	}

	public static UnsignedShort valueOf(int value) {
		if (value < 0 || (value & ~0xFFFFL) != 0) {
			throw new IllegalArgumentException("value out of range for UnsignedShort: " + value);
		}
		return new UnsignedShort(value);
	}

	/** Reads the given bits as an unsigned number. */
	public static UnsignedShort getFromBits(short bits) {
		return new UnsignedShort(bits);
	}

	@Override
	public int intValue() {
		return (int) value;
	}

	@Override
	public long longValue() {
		return value;
	}

	@Override
	public float floatValue() {
		return (float) doubleValue();
	}

	@Override
	public double doubleValue() {
		return value >= 0 ? value : (value >>> 1) * 2.0 + (value & 1);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UnsignedShort && ((UnsignedShort) o).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return Long.toUnsignedString(value);
	}
}
