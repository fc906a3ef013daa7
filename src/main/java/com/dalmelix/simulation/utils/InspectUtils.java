/*
 * Builds a display tree of Node objects that describes an arbitrary Java object, recursing through
 * entities, collections, maps, arrays and the fields of plain objects. inspect dispatches on the
 * runtime type. Simple values, classes, colors, enums, optionals, properties, the core and other
 * JDK types become leaf rows, while containers become branch nodes whose children are inspected in
 * turn. Each container or object step raises the level, and inspectObject stops past maxLevel with
 * a placeholder. Read failures are caught and shown as text rather than aborting the walk.
 */
package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ColorProperty;
import com.dalmelix.simulation.editor.FilterableTree.Node;
import com.dalmelix.simulation.editor.Property;

import java.awt.Color;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * generic inspection tool for java objects.
 */
public class InspectUtils {

	public static void inspect(Object value, int maxLevel, Node parent) {
		// Starts at level 0, so the top-level value is handled at level 1, where inspectObject and
		// inspectEntity attach its fields straight onto parent instead of adding a wrapper node.
		inspect(null, value, 0, maxLevel, parent);
	}

	public static void inspect(String name, Object value, int level, int maxLevel, Node parent) {
		// Order matters: Core is tested before Entity, so the core is never expanded, and the
		// java. prefix test comes after the container checks, so JDK collections, maps and arrays
		// are still expanded while other JDK objects become leaves.
		if (value == null) {
			inspectBasicValue(name, null, parent);
		} else if (value instanceof Class) {
			inspectClass(name, (Class) value, parent);
		} else if (value instanceof Boolean) {
			inspectBasicValue(name, value, parent);
		} else if (value instanceof Number) {
			inspectBasicValue(name, value, parent);
		} else if (value instanceof Character) {
			inspectBasicValue(name, value, parent);
		} else if (value instanceof String) {
			inspectBasicValue(name, value, parent);
		} else if (value instanceof Color) {
			inspectBasicValue(name, ColorProperty.getColorAsString((Color) value), parent);
		} else if (value.getClass().isEnum()) {
			inspectBasicValue(name, value, parent);
		} else if (value instanceof java.lang.Enum) {
			inspectBasicValue(name, value, parent);
		} else if (value instanceof Optional) { 
			inspectBasicValue(name, value, parent);
		} else if (value instanceof Core) {
			inspectCore(name, value, parent);
		} else if (value instanceof Entity) {
			// Containers and objects get level + 1; leaf cases keep the level because they do not
			// recurse.
			inspectEntity(name, (Entity) value, level + 1, maxLevel, parent);
		} else if (value instanceof Collection) {
			inspectCollection(name, (Collection<?>) value, level + 1, maxLevel, parent);
		} else if (value instanceof Map) {
			inspectMap(name, (Map<?, ?>) value, level + 1, maxLevel, parent);
		} else if (value.getClass().isArray()) {
			inspectArray(name, value, level + 1, maxLevel, parent);
		} else if (value instanceof Property) {
			inspectProperty(name, (Property) value, parent);
		} else if (value.getClass().getName().startsWith("java.")) {
			inspectBasicValue(name, value, parent);
		} else {
			inspectObject(name, value, level + 1, maxLevel, parent);
		}
	}

	public static void inspectBasicValue(String name, Object value, Node parent) {
		// The second argument marks the node as a leaf.
		parent.add(new Node(formatResult(name, value), true));
	}

	public static void inspectClass(String name, Class value, Node parent) {
		inspectBasicValue(name, value.getCanonicalName(), parent);
	}

	public static void inspectProperty(String name, Property property, Node parent) {
		inspectBasicValue(name, property.getKey() + ": " + property.getValue(), parent);
	}

	public static void inspectCollection(String name, Collection<?> collection, int level, int maxLevel, Node parent) {
		// The label shows type and size, for example items: ArrayList: 3; the node is a leaf only
		// when the collection is empty.
		Node node = new Node(formatResult(name, collection.getClass().getSimpleName() + ": " + collection.size()),
				collection.isEmpty());
		parent.add(node);

		int i = 0;
		for (Object o : collection) {
			// Children keep the level that was already raised, and element labels are indexed, as
			// in items[0].
			inspect(name + "[" + i + "]", o, level, maxLevel, node);
			i++;
		}
	}

	public static void inspectMap(String name, Map<?, ?> map, int level, int maxLevel, Node parent) {
		Node node = new Node(formatResult(name, map.getClass().getSimpleName() + ": " + map.size()), map.isEmpty());
		parent.add(node);

		// entries sorted by the string form of their keys
		for (Entry<?, ?> entry : map.entrySet().stream()
				.sorted(Comparator.comparing(e -> String.valueOf((Object) e.getKey())))
				.collect(Collectors.toList())) {
			// Labels use the raw key, for example settings[speed].
			inspect(name + "[" + entry.getKey() + "]", entry.getValue(), level, maxLevel, node);
		}
	}

	public static void inspectArray(String name, Object array, int level, int maxLevel, Node parent) {
		// The size is not read up front, so the node starts as a branch and is turned into a leaf
		// below if no element could be read.
		Node node = new Node(formatResult(name, array.getClass().getSimpleName()), false);
		parent.add(node);

		// iterate until the index runs out of bounds
		int i = 0;
		try {
			// The inner catch keeps one bad element from stopping the walk; the outer catch is
			// what ends the loop.
			while (true) {
				Object element = Array.get(array, i);
				try {
					inspect(name + "[" + i + "]", element, level, maxLevel, node);
				} catch (Exception e) {
					inspectBasicValue(name + "[" + i + "]", "[unable to read]", node);
				}
				i++;
			}
		} catch (Exception e) {
			// No element was read, so the array node is marked as a leaf.
			if (i == 0) {
				node.setLeaf(true);
			}
		}
	}

	public static void inspectObject(String name, Object object, int level, int maxLevel, Node parent) {
		// escape endless levels
		if (level > maxLevel) {
			// Example with maxLevel 2: the root object is level 1, a field holding another object
			// is level 2 and still expanded, and an object one step deeper is level 3 and shown as
			// [...].
			inspectBasicValue(name, "[...]", parent);
			return;
		}		
		
		// Anonymous classes have an empty simple name, so the superclass name with a * is shown
		// instead, for example Object* for an anonymous class extending Object.
		String className = object.getClass().isAnonymousClass() ? object.getClass().getSuperclass().getSimpleName() + "*" : object.getClass().getSimpleName();
		Node node;
	
		// root node?
		if (level == 1) {
			// At level 1 the fields go directly under the caller's node, so the root object adds
			// no row of its own.
			node = parent;
		} else {
			node = new Node(formatResult(name, className), false);
			parent.add(node);
		}

		// inspect all fields
		List<Field> fields = ReflectionUtils.getAllFields(object, Object.class);
		for (Field field : fields) {
			try {
				inspect(field.getName(), field.get(object), level, maxLevel, node);
			} catch (Exception e) {
				// A field that cannot be read is shown as the text [unable to read], which inspect
				// turns into a plain string leaf.
				inspect(field.getName(), "[unable to read]", level, maxLevel, node);
			}
		}
	}

	public static void inspectEntity(String name, Entity entity, int level, int maxLevel, Node parent) {
		// escape endless levels
		if (level > 1) {
			// Only an entity at level 1 or below is expanded; an entity reached at level 2 or
			// deeper collapses to its toString, so links between entities do not pull in the whole
			// model.
			inspectBasicValue(name, entity.toString(), parent);
			return;
		}		
		Node node;
		// root node?
		if (level == 1) {
			node = parent;
		} else {
			node = new Node(formatResult(name, entity.toString()), false);
			parent.add(node);
		}

		// class
		inspectClass("class", entity.getClass(), node);

		// inspect all fields
		List<Field> fields = ReflectionUtils.getAllFields(entity, Object.class);
		for (Field field : fields) {
			try {
				inspect(field.getName(), field.get(entity), level, maxLevel, node);
			} catch (Exception e) {
				inspect(field.getName(), "[unable to read]", level, maxLevel, node);

			}
		}
	}

	public static void inspectCore(String name, Object value, Node parent) {
		// A non-null core is shown as [...] and never expanded; a null one shows as null.
		if (value != null) {
			inspectBasicValue(name, "[...]", parent);
		} else {
			inspectBasicValue(name, value, parent);
		}
	}

	public static String formatResult(String name, Object value) {
		// Without a name only the value is shown, as for the root; otherwise count with 3 gives
		// count: 3.
		if (name == null) {
			return String.valueOf(value);
		} else {
			return name + ": " + value;
		}
	}

}
