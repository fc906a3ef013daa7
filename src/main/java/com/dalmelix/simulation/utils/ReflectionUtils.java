/*
 * Builds an indented text dump of an object graph for debugging, one "> name: value" line per
 * value. inspect picks a formatter by the value's type. Lists, sets, maps, arrays, entities and
 * plain objects call back into inspect for each element or field with the level raised by one, so
 * each nesting step indents two more spaces. Plain objects stop expanding once their level passes
 * maxLevel, entities expand only at the first level, and Core values are never expanded. Two
 * deprecated loaders define classes from .class files in a folder.
 */
package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ColorProperty;
import com.dalmelix.simulation.editor.Property;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ReflectionUtils {

	/**
	 * Inspects an object for debugging purposes returning a well formatted String
	 */
	public static String inspect(Object value, int maxLevel) {
		return inspect(null, value, 0, maxLevel);
	}
	
	/**
	 * Inspects an object for debugging purposes returning a well formatted String
	 */
	public static String inspect(String name, Object value, int level, int maxLevel) {
		StringBuilder result = new StringBuilder();
		
		// Indentation comes only from this loop; the formatters add none, so nested lines get
		// theirs from the level they are called with.
		for (int i = 0; i < level; i++) result.append("  ");
		
		// The order of checks matters: a Color is printed as a color string, and collections and
		// arrays are matched before the "java." rule, so JDK collections are still expanded rather
		// than printed by toString.
		if (value == null) {
			result.append(inspectBasicValue(name, null));
		} else if (value instanceof Class) {
			result.append(inspectClass(name, (Class<?>)value));
		} else if (value instanceof Boolean) {
			result.append(inspectBasicValue(name, value));
		} else if (value instanceof Byte) {
			result.append(inspectBasicValue(name, value));
		} else if (value instanceof Short) {
			result.append(inspectBasicValue(name, value));
		} else if (value instanceof Integer) {
			result.append(inspectBasicValue(name, value));
		} else if (value instanceof Long) {
			result.append(inspectBasicValue(name, value));
		} else if (value instanceof Float) {
			result.append(inspectBasicValue(name, value));
		} else if (value instanceof Double) {
			result.append(inspectBasicValue(name, value));
		} else if (value instanceof Character) {
			result.append(inspectBasicValue(name, value));
		} else if (value instanceof String) {
			result.append(inspectBasicValue(name, value));
		} else if (value instanceof Number) {
			result.append(inspectBasicValue(name, value));
		} else if (value instanceof Color) {
			result.append(inspectBasicValue(name, ColorProperty.getColorAsString((Color)value)));
		} else if (value.getClass().isEnum()) {
			result.append(inspectBasicValue(name, value));
		} else if (value instanceof Enum) {
			result.append(inspectBasicValue(name, value));
		} else if (value instanceof Optional) {
			result.append(inspectBasicValue(name, value));
		} else if (value instanceof Core) {
			result.append(inspectCore(name, value));
		} else if (value instanceof Entity) {
			// Containers and objects pass level + 1, so their children are indented one step
			// deeper and count toward the depth limits.
			result.append(inspectEntity(name, (Entity)value, level + 1, maxLevel));
		} else if (value instanceof List) {
			result.append(inspectList(name, (List<?>)value, level + 1, maxLevel));
		} else if (value instanceof Set) {
			result.append(inspectSet(name, (Set<?>)value, level + 1, maxLevel));
		} else if (value instanceof Map) {
			result.append(inspectMap(name, (Map<?,?>)value, level + 1, maxLevel));
		} else if (value.getClass().isArray()) {
			result.append(inspectArray(name, value, level + 1, maxLevel));
		} else if (value instanceof Property) {
			result.append(inspectProperty(name, (Property)value));
		} else if (value.getClass().getName().startsWith("java.")) {			
			result.append(inspectBasicValue(name, value));
		} else {
			result.append(inspectObject(name, value, level + 1, maxLevel));
		}
		
		return result.toString();
	}
	
	public static String inspectBasicValue(String name, Object value) {
		return formatResult(name, value);
	}
	
	public static String inspectClass(String name, Class<?> value) {
		return formatResult(name, value.getCanonicalName());
	}

	public static String inspectProperty(String name, Property property) {
		return formatResult(name, property.getKey() + ": " + property.getValue());
	}
	
	/**
	 * The header line gives the list's class and size; elements follow, labelled name[i] by index.
	 */
	public static String inspectList(String name, List<?> list, int level, int maxLevel) {
		String result = formatResult(name, list.getClass().getSimpleName() + ": " + list.size());
		int i = 0;
		for (Object o : list) {
			result += inspect(name + "[" + i + "]", o, level, maxLevel);
			i++;
		}
		
		return result;
	}
	
	/**
	 * Sets have no indices, so i is only the position in the set's iteration order.
	 */
	public static String inspectSet(String name, Set<?> set, int level, int maxLevel) {
		String result = formatResult(name, set.getClass().getSimpleName() + ": " + set.size());
		int i = 0;
		for (Object o : set) {
			result += inspect(name + "[" + i + "]", o, level, maxLevel);
			i++;
		}
		
		return result;
	}
	
	/**
	 * Entries are labelled by the key's string form, in the map's own iteration order.
	 */
	public static String inspectMap(String name, Map<?,?> map, int level, int maxLevel) {
		String result = formatResult(name, map.getClass().getSimpleName() + ": " + map.size());
		for (Map.Entry<?,?> entry : map.entrySet()) {
			result += inspect(name + "[" + entry.getKey() + "]", entry.getValue(), level, maxLevel);
		}
		
		return result;
	}
	
	public static String inspectArray(String name, Object array, int level, int maxLevel) {
		String result = formatResult(name, array.getClass().getSimpleName());
		int length = Array.getLength(array);
		
		// Iterates over every element; an element that cannot be inspected is marked as such
		for (int i = 0; i < length; i++) {
			try {
				result += inspect(name + "[" + i + "]", Array.get(array, i), level, maxLevel);
			} catch (Exception e) {
				result += inspect(name + "[" + i + "]", "[unable to read]", level, maxLevel);
			}
		}
		
		return result;
	}
	
	public static String inspectObject(String name, Object object, int level, int maxLevel) {
		// With maxLevel 1, a top-level object is inspected at level 1 and its fields are listed,
		// but a field holding another plain object reaches level 2 and is shown as "[...]".
		if (level > maxLevel)
			return formatResult(name, "[...]");
		
		// An anonymous class has an empty simple name, so it is shown as its superclass's name
		// marked with "*".
		String className = (!object.getClass().isAnonymousClass() ? object.getClass().getSimpleName() : object.getClass().getSuperclass().getSimpleName() + "*");
						
		StringBuilder result = new StringBuilder();
		result.append(formatResult(name, className));
		
		List<Field> fields = getAllFields(object, Object.class);
		for (Field field : fields) {
			try {
				result.append(inspect(field.getName(), field.get(object), level, maxLevel));
			} catch(Exception e) {
				result.append(inspect(field.getName(), "[unable to read]", level, maxLevel));
			}
		}
		
		return result.toString();
	}
	
	public static String inspectEntity(String name, Entity entity, int level, int maxLevel) {
		// The limit is fixed at 1 and maxLevel is not consulted: an entity passed straight to
		// inspect is expanded, while one found in a list, map or field of it is at level 2 and
		// shown only by its toString.
		if (level > 1)
			return formatResult(name, entity.toString());
		
		StringBuilder result = new StringBuilder();
		result.append(formatResult(name, entity.toString()));
		// The entity's canonical class name is printed as its first child line, before its fields.
		result.append(inspect("class", entity.getClass(), level, maxLevel));
		
		List<Field> fields = getAllFields(entity, Object.class);
		for (Field field : fields) {
			try {
				result.append(inspect(field.getName(), field.get(entity), level, maxLevel));
			} catch(Exception e) {
				result.append(inspect(field.getName(), "[unable to read]", level, maxLevel));
			}
		}

		return result.toString();
	}
	
	public static String inspectCore(String name, Object value) {
		// A core is always summarized as "[...]" and never walked.
		if (value != null)
			return formatResult(name, "[...]");
		
		return formatResult(name, null);
	}
	
	/**
	 * A null name, as at the top level, leaves out the "name: " part.
	 */
	public static String formatResult(String name, Object value) {
		if (name == null)
			return "> " + value + "\n";
		
		return "> " + name + ": " + value + "\n";
	}
	
	/**
	 * Collects instance fields from the object's class up through its superclasses, stopping
	 * before Object and before superclassLimit, so the limit class's own fields are not included.
	 */
	public static List<Field> getAllFields(Object object, Class<?> superclassLimit) {
		List<Field> fields = new LinkedList<Field>();
		
		Class<?> current = object.getClass();		
			
		while (current != Object.class && current != superclassLimit) {
			for (Field field : current.getDeclaredFields()) {
				// Made accessible so callers can read private fields with field.get.
				field.setAccessible(true);
				
				int modifiers = field.getModifiers();
				// Final and static fields are left out, so constants and final references are
				// never shown.
				if (!Modifier.isFinal(modifiers) && !Modifier.isStatic(modifiers))
					fields.add(field);
			}
			
			current = current.getSuperclass();
		}
		
		// Sorting by name mixes fields from all levels of the hierarchy; a field hidden by a
		// same-named subclass field appears twice, side by side.
		Collections.sort(fields, new Comparator<Field>() {
		    public int compare(Field a, Field b) { return a.getName().compareTo(b.getName()); }
		});
		    
		
		return fields;
	}
	
	
	
	/**
	 * Only files directly in the folder whose paths end in ".class" are tried; a missing or
	 * unreadable folder gives an empty list, and a file that fails to load is left out.
	 */
	@Deprecated(since="2.28.0", forRemoval=true)
	public static List<Class<?>> loadClasses(String folder) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		
		File dir = new File(folder);
		if (dir.exists() && dir.canRead()) {
			File[] files = dir.listFiles();

			if (files != null) for (File file : files) {
				String path = file.getAbsolutePath();
				if (path.endsWith(".class")) {
					try {
						Class<?> clazz = loadClass(path);
						classes.add(clazz);
					} catch (Exception e) {
					}
				}
			}
		}
		
		return classes;
	}
	
	@Deprecated(since="2.28.0", forRemoval=true)
	public static Class<?> loadClass(String fileName) throws Exception {
        // Reads the whole file into memory, then hands the bytes to AnywhereClassLoader to define
        // the class.
        Class<?> clazz = null;
        
		try (FileInputStream fis = new FileInputStream(fileName);
			 BufferedInputStream bis = new BufferedInputStream(fis)) {
			
			int size = 0;
            int iLastRead = 0;
            byte[] buffer = new byte[10000];
			
			try (ByteArrayOutputStream bos = new ByteArrayOutputStream(30000)) {			
				// Reads in 10000-byte chunks until read returns -1 at end of file.
				while (iLastRead > -1) {
					iLastRead = bis.read(buffer, 0, 10000);
					if (iLastRead > -1) {
						size += iLastRead;
						bos.write(buffer, 0, iLastRead);
					}
				}
			
				buffer = bos.toByteArray();
			}
			
			AnywhereClassLoader classLoader = AnywhereClassLoader.getInstance();
			clazz = classLoader.defineClassAnywhere(buffer, 0, buffer.length);
		}
		
		return clazz;
	}

}
