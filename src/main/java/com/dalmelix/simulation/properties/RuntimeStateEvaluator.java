/*
 * Copies annotated fields of a runtime state container into a RuntimeStateMap and later writes
 * them back, both by reflection. getRuntimeState wraps the recursive save between the container's
 * two save hooks; restoreRuntimeState runs the recursive restore on the object stored in the map.
 * Values read back may not match the declared field types, so convert, newContainer and
 * rebuildKeys adapt numbers, enums, arrays, collections and map keys, with Item keys resolved
 * through the shared item index map. Fields are gathered from the class up through its
 * superclasses.
 */
package com.dalmelix.simulation.properties;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.IRuntimeStateContainer;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.core.RuntimeStateMap;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.*;

/**
 * Saves and restores the fields annotated with {@link RuntimeState} (transient ones included) of an
 * entity or another runtime state container. Fields of embedded objects are stored in the same map
 * under "field.subfield".
 */
public class RuntimeStateEvaluator {

	protected final Core core;
	protected final Map<Long, Item> itemsIndexMap;

	public RuntimeStateEvaluator(Core core, Map<Long, Item> itemsIndexMap) {
		this.core = core;
		this.itemsIndexMap = itemsIndexMap;
	}

	/**
	 * onPrepareToSaveState sees the empty map, while onSaveState runs after every annotated field
	 * has been stored and can add to or overwrite those entries.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T extends IRuntimeStateContainer> RuntimeStateMap<T> getRuntimeState(T object) {
		RuntimeStateMap<T> state = new RuntimeStateMap<>(object);
		object.onPrepareToSaveState(state);
		save(state, object, "");
		object.onSaveState(state);
		return state;
	}

	protected void save(RuntimeStateMap<?> state, Object object, String prefix) {
		for (Field f : getRuntimeStateFields(object.getClass())) {
			RuntimeState rs = f.getAnnotation(RuntimeState.class);
			// A field flagged ifMoving or ifHasMoved is stored only when a matching condition
			// holds, and either one is enough; a field flagged only ifHasMoved is skipped while
			// the entity has not moved.
			if (rs.ifMoving() || rs.ifHasMoved()) {
				boolean save = (rs.ifMoving() && state.isEntityMoving()) || (rs.ifHasMoved() && state.hasEntityMoved());
				if (!save)
					continue;
			}
			try {
				Object value = f.get(object);
				// Embedded objects are flattened: a field pos holding an object with field x is
				// stored under pos.x, and a null embedded object stores nothing, not even its own
				// key.
				if (rs.embedded()) {
					if (value != null)
						save(state, value, prefix + f.getName() + ".");
				} else {
					state.put(prefix + f.getName(), value);
				}
			} catch (IllegalAccessException e) {
				// A failing field is logged and skipped, so the remaining fields are still saved.
				core.logError(core, "unable to save runtime state field " + f.getName() + " of " + object, e);
			}
		}
	}

	@SuppressWarnings({ "rawtypes" })
	public void restoreRuntimeState(RuntimeStateMap<?> state) {
		IRuntimeStateContainer object = state.getObject();
		if (object == null)
			return;
		restore(state, object, "");
	}

	protected void restore(RuntimeStateMap<?> state, Object object, String prefix) {
		for (Field f : getRuntimeStateFields(object.getClass())) {
			RuntimeState rs = f.getAnnotation(RuntimeState.class);
			String key = prefix + f.getName();
			try {
				// Embedded fields are entered before the moving checks, so each subfield applies
				// its own flags; the embedded object must already exist, because a null one is
				// skipped rather than created.
				if (rs.embedded()) {
					Object embedded = f.get(object);
					if (embedded != null)
						restore(state, embedded, key + ".");
					continue;
				}
				// Restoring consults isStateMoving and isStateHasMoved, whereas saving consults
				// isEntityMoving and hasEntityMoved.
				if (rs.ifMoving() || rs.ifHasMoved()) {
					boolean restore = (rs.ifMoving() && state.isStateMoving()) || (rs.ifHasMoved() && state.isStateHasMoved());
					if (!restore)
						continue;
				}
				// A key missing from the state leaves the field at its current value.
				if (!state.getState().containsKey(key))
					continue;
				// The current value is passed on so a restored collection or map can reuse that
				// value's concrete class.
				Object value = convert(state.get(key), f.getType(), f.get(object));
				if (rs.keyAs() != Void.class && value instanceof Map)
					value = rebuildKeys((Map<?, ?>) value, rs.keyAs());
				// A null is dropped for primitive fields, because Field.set cannot unbox null.
				if (value == null && f.getType().isPrimitive())
					continue;
				f.set(object, value);
			} catch (Exception e) {
				core.logError(core, "unable to restore runtime state field " + key + " of " + object, e);
			}
		}
	}

	/**
	 * Adapts a deserialized value to the field type (numbers, enums, collections, maps, arrays).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Object convert(Object value, Class<?> type, Object current) throws ReflectiveOperationException {
		if (value == null || type.isInstance(value))
			return value;
		// The boxed class of a primitive is taken from element 0 of a one-element array; for int
		// that element is Integer 0, whose class is Integer.
		Class<?> boxed = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
		if (boxed.isInstance(value))
			return value;
		// Numbers go through Number's conversion methods: a Double 3.0 becomes the int 3, and a
		// Long 300 becomes the byte 44 because byteValue keeps only the low eight bits.
		if (value instanceof Number) {
			Number n = (Number) value;
			if (boxed == Long.class) return n.longValue();
			if (boxed == Integer.class) return n.intValue();
			if (boxed == Double.class) return n.doubleValue();
			if (boxed == Float.class) return n.floatValue();
			if (boxed == Short.class) return n.shortValue();
			if (boxed == Byte.class) return n.byteValue();
		}
		if (type.isEnum() && value instanceof String)
			return Enum.valueOf((Class<Enum>) type, (String) value);
		if (boxed == Character.class && value instanceof String && ((String) value).length() == 1)
			return ((String) value).charAt(0);
		// Array elements are converted one by one with no current value, so nested containers get
		// the default classes from newContainer.
		if (value instanceof Collection && type.isArray()) {
			Collection<?> c = (Collection<?>) value;
			Object array = Array.newInstance(type.getComponentType(), c.size());
			int i = 0;
			for (Object o : c)
				Array.set(array, i++, convert(o, type.getComponentType(), null));
			return array;
		}
		// addAll and putAll copy elements as they are, without converting the element types.
		if (value instanceof Collection && Collection.class.isAssignableFrom(type)) {
			Collection target = (Collection) newContainer(type, current);
			target.addAll((Collection) value);
			return target;
		}
		if (value instanceof Map && Map.class.isAssignableFrom(type)) {
			Map target = (Map) newContainer(type, current);
			target.putAll((Map) value);
			return target;
		}
		// Anything unmatched is returned unchanged; if it does not fit the field, Field.set throws
		// and restore logs the error.
		return value;
	}

	/**
	 * Prefers a fresh instance of the current value's class, so a field holding a TreeMap stays a
	 * TreeMap, then the declared type if concrete, then a default for the interface.
	 */
	protected Object newContainer(Class<?> type, Object current) throws ReflectiveOperationException {
		if (current != null) {
			try {
				Object n = current.getClass().getDeclaredConstructor().newInstance();
				if (type.isInstance(n))
					return n;
			} catch (ReflectiveOperationException e) {
				// fall through to the defaults below
			}
		}
		if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers()))
			return type.getDeclaredConstructor().newInstance();
		// Sorted checks come before the broader Set and Map checks, which would also match sorted
		// types.
		if (SortedSet.class.isAssignableFrom(type)) return new TreeSet<>();
		if (Set.class.isAssignableFrom(type)) return new LinkedHashSet<>();
		if (Deque.class.isAssignableFrom(type) || Queue.class.isAssignableFrom(type)) return new LinkedList<>();
		if (SortedMap.class.isAssignableFrom(type)) return new TreeMap<>();
		if (Map.class.isAssignableFrom(type)) return new LinkedHashMap<>();
		return new ArrayList<>();
	}

	/**
	 * JSON map keys are strings; rebuild them as the type given by keyAs.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Map<?, ?> rebuildKeys(Map<?, ?> map, Class<?> keyAs) throws ReflectiveOperationException {
		Map result;
		try {
			result = map.getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			result = new LinkedHashMap<>();
		}
		Method valueOf = null;
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object key = entry.getKey();
			// Only String keys that are not already of type keyAs are rebuilt: with keyAs Integer,
			// "7" becomes 7. An id unknown to core or to the item index gives a null key.
			if (key instanceof String && !keyAs.isInstance(key)) {
				String s = (String) key;
				if (keyAs == Integer.class) key = Integer.valueOf(s);
				else if (keyAs == Long.class) key = Long.valueOf(s);
				else if (Entity.class.isAssignableFrom(keyAs)) key = core.getEntityById(s);
				else if (Item.class.isAssignableFrom(keyAs)) key = itemsIndexMap != null ? itemsIndexMap.get(Long.valueOf(s)) : null;
				else if (keyAs.isEnum()) key = Enum.valueOf((Class<Enum>) keyAs, s);
				else {
					// For any other type, a valueOf(String) method is looked up once and reused
					// for every later key.
					if (valueOf == null)
						valueOf = keyAs.getMethod("valueOf", String.class);
					key = valueOf.invoke(null, s);
				}
			}
			// Keys that convert to the same value collide, and the later entry wins: "07" and "7"
			// both become Integer 7.
			result.put(key, entry.getValue());
		}
		return result;
	}

	protected static List<Field> getRuntimeStateFields(Class<?> cls) {
		List<Field> fields = new ArrayList<>();
		// Subclass fields are listed before superclass fields; setAccessible allows private fields
		// to be read and written, and static fields are left out.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(RuntimeState.class) && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}
}
