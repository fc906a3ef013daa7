// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** Unsigned value kept in the low bits of a long. */
public final class UnsignedLong extends Number {
	private static final long serialVersionUID = 1L;
	private final long value;

	private UnsignedLong(long value) {
		this.value = value;
	}

	public static UnsignedLong valueOf(long value) {
		if (value < 0) {
			throw new IllegalArgumentException("value out of range for UnsignedLong: " + value);
		}
		return new UnsignedLong(value);
	}

	/** Reads the given bits as an unsigned number. */
	public static UnsignedLong getFromBits(long bits) {
		return new UnsignedLong(bits);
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
		return o instanceof UnsignedLong && ((UnsignedLong) o).value == value;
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
