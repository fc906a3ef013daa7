// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** An unsigned value of at most 64 bits, kept in a long; the base of the four unsigned types. */
public abstract class UnsignedNumber extends Number {
	private static final long serialVersionUID = 1L;
	private final long value;

	protected UnsignedNumber(long value, long mask) {
		this.value = value & mask;
	}

	protected static long checked(long value, long mask, String type) {
		if (value < 0 || (value & ~mask) != 0) {
			throw new IllegalArgumentException("value out of range for " + type + ": " + value);
		}
		return value;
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
		return o != null && o.getClass() == getClass() && ((UnsignedNumber) o).value == value;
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
