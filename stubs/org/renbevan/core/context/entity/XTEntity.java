// Stand-in for the outside library org.renbevan (not served by any registry): the property bag every
// processing element reads and writes.
package org.renbevan.core.context.entity;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.renbevan.core.context.entity.decorations.AbstractXTEntityDecoration;
import org.renbevan.core.context.entity.decorations.XTdeGeometry;

/**
 * An entity is only properties, keyed "prefix:name" (ctx: identity, geo: geometry, mfp: material-flow point,
 * md: metadata). Values are kept as given (text from collectors, numbers/booleans from setters); the typed
 * getters convert, and a missing or unparsable value gives 0 / false / null.
 */
public class XTEntity implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	public static final String ID = "ctx:id";
	public static final String NAME = "ctx:name";
	public static final String TYPE = "ctx:type";
	public static final String SUBTYPE = "ctx:subType";

	private LinkedHashMap<String, Object> properties = new LinkedHashMap<>();

	public XTEntity(String id) {
		set(ID, id);
	}

	public XTEntity(String id, String type, String subtype) {
		this(id);
		set(TYPE, type);
		set(SUBTYPE, subtype);
	}

	public synchronized Object get(String key) {
		return properties.get(key);
	}

	public synchronized boolean has(String key) {
		return properties.containsKey(key);
	}

	/** A null value removes the key. */
	public synchronized XTEntity set(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
		return this;
	}

	public synchronized Map<String, Object> getProperties() {
		return new LinkedHashMap<>(properties);
	}

	public String getString(String key) {
		Object value = get(key);
		return (value == null) ? null : value.toString();
	}

	public String getString(String key, String defaultValue) {
		String value = getString(key);
		return (value == null) ? defaultValue : value;
	}

	public double getDouble(String key) {
		return getDouble(key, 0d);
	}

	public double getDouble(String key, double defaultValue) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return (value == null) ? defaultValue : Double.parseDouble(value.toString().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public int getInteger(String key) {
		return getInteger(key, 0);
	}

	public int getInteger(String key, int defaultValue) {
		return has(key) ? (int) Math.round(getDouble(key, defaultValue)) : defaultValue;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	/** true, yes, y, x, 1 (any case) and non-zero numbers count as true. */
	public boolean getBoolean(String key, boolean defaultValue) {
		Object value = get(key);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		String text = value.toString().trim().toLowerCase();
		return text.equals("true") || text.equals("yes") || text.equals("y") || text.equals("x") || text.equals("1");
	}

	public String getId() {
		return getString(ID);
	}

	public XTEntity setId(String id) {
		return set(ID, id);
	}

	/** The ctx:name, or the id when no name is set. */
	public String getName() {
		return getString(NAME, getId());
	}

	public String getType() {
		return getString(TYPE);
	}

	public String getSubtype() {
		return getString(SUBTYPE);
	}

	public boolean is(String key, String value) {
		return Objects.equals(getString(key), value);
	}

	/** True if the type is one of the given ones. */
	public boolean isType(String... types) {
		return Arrays.asList(types).contains(getType());
	}

	/** True if the subtype is one of the given ones. */
	public boolean isSubtype(String... subtypes) {
		return Arrays.asList(subtypes).contains(getSubtype());
	}

	public boolean isFullType(String type, String subtype) {
		return Objects.equals(type, getType()) && Objects.equals(subtype, getSubtype());
	}

	/** A decoration of the given class over this entity; it reads and writes this entity's properties. */
	public <T extends AbstractXTEntityDecoration> T as(Class<T> decoration) {
		try {
			return decoration.getConstructor(XTEntity.class).newInstance(this);
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
			throw new IllegalArgumentException("Cannot decorate [" + getId() + "] as " + decoration.getSimpleName(), e);
		}
	}

	public XTdeGeometry asGeometry() {
		return new XTdeGeometry(this);
	}

	@Override
	public synchronized XTEntity clone() {
		try {
			XTEntity copy = (XTEntity) super.clone();
			copy.properties = new LinkedHashMap<>(properties);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** All properties as "key=value", separated by single spaces. */
	@Override
	public synchronized String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : properties.entrySet()) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
