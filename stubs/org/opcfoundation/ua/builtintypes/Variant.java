// Stand-in for the outside OPC UA stack org.opcfoundation.ua (not served by any registry): only the members
// that ConnectorOPCUA calls; com.prosysopc.ua.client.UaClient hands the protocol work to Eclipse Milo.
package org.opcfoundation.ua.builtintypes;

/** A value of any type read from a node. */
public class Variant {
	private final Object value;

	public Variant(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean booleanValue() {
		return value instanceof Boolean ? (Boolean) value : number().intValue() != 0;
	}

	public byte byteValue() {
		return number().byteValue();
	}

	public short shortValue() {
		return number().shortValue();
	}

	public int intValue() {
		return number().intValue();
	}

	public long longValue() {
		return number().longValue();
	}

	public float floatValue() {
		return number().floatValue();
	}

	public double doubleValue() {
		return number().doubleValue();
	}

	/** The value as the given class, or the default when it is of another type. */
	public Object asClass(Class<?> type, Object defaultValue) {
		return type.isInstance(value) ? value : defaultValue;
	}

	private Number number() {
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		return value instanceof Number ? (Number) value : Double.valueOf(String.valueOf(value));
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
