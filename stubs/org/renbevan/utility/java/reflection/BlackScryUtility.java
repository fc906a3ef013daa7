// Stand-in for the outside library org.renbevan (not served by any registry): reflective field and method access.
package org.renbevan.utility.java.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Fields are looked up through the class hierarchy, methods among all public and declared ones. Failures are RuntimeExceptions. */
public final class BlackScryUtility {

	private BlackScryUtility() {
	}

	/** @return the field, made accessible, or null if no class in the hierarchy declares it. */
	public static Field findField(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// next superclass
			}
		}
		return null;
	}

	public static Object getFieldValue(Object target, Field field) {
		try {
			field.setAccessible(true);
			return field.get(target);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("Cannot read field [" + field.getName() + "]", e);
		}
	}

	public static void setFieldValue(Object target, Field field, Object value) {
		try {
			field.setAccessible(true);
			field.set(target, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("Cannot write field [" + field.getName() + "]", e);
		}
	}

	public static void setFieldValue(Object target, String fieldName, Object value) {
		Field field = findField(target.getClass(), fieldName);
		if (field == null) {
			throw new IllegalArgumentException("No field [" + fieldName + "] in " + target.getClass().getName());
		}
		setFieldValue(target, field, value);
	}

	public static boolean hasMethod(Class<?> type, String name) {
		for (Method m : type.getMethods()) {
			if (m.getName().equals(name)) {
				return true;
			}
		}
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Invokes the first method of that name whose parameters accept the arguments (with boxing). */
	public static Object invokeMethod(Object target, String name, Object[] args) {
		Object[] arguments = (args == null) ? new Object[0] : args;
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && !Modifier.isStatic(m.getModifiers()) && accepts(m.getParameterTypes(), arguments)) {
					try {
						m.setAccessible(true);
						return m.invoke(target, arguments);
					} catch (InvocationTargetException e) {
						Throwable cause = e.getCause();
						throw (cause instanceof RuntimeException) ? (RuntimeException) cause : new IllegalStateException(cause);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException("No method [" + name + "] for " + arguments.length + " argument(s) in " + target.getClass().getName());
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i].isPrimitive() ? box(types[i]) : types[i];
			if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> p) {
		if (p == boolean.class) return Boolean.class;
		if (p == int.class) return Integer.class;
		if (p == long.class) return Long.class;
		if (p == double.class) return Double.class;
		if (p == float.class) return Float.class;
		if (p == short.class) return Short.class;
		if (p == byte.class) return Byte.class;
		if (p == char.class) return Character.class;
		return Void.class;
	}
}
