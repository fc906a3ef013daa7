/*
 * Keeps a registry of JDBC driver classes, ordered and deduplicated by class name. Callers can
 * list the registered names, look a class up by name, or create a fresh driver instance from it.
 */
package com.dalmelix.simulation.utils;

import com.dalmelix.simulation.core.IPropertyContainer;

import java.lang.reflect.InvocationTargetException;
import java.sql.Driver;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

public final class JdbcDriverUtils {

	/**
	 * Ordered by class name; a second class with an equal name is not added.
	 */
	private static final Set<Class<? extends Driver>> driverClasses = new TreeSet<>(Comparator.comparing(e -> e.getName()));

	public static Class<? extends Driver> getRegisteredDriverClass(String name) {
		// Linear scan by exact name; returns null when nothing matches.
		for (Class<? extends Driver> clazz : driverClasses) {
			if (clazz.getName().equals(name)) {
				return clazz;
			}
		}
		return null;
	}

	public static Driver getNewDriverInstance(String name)
			throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		Class<? extends Driver> clazz = getRegisteredDriverClass(name);
		if (clazz == null) {
			return null;
		}
		// Needs an accessible no-argument constructor, otherwise the reflective exceptions
		// declared above reach the caller; each call makes a new instance.
		return clazz.getDeclaredConstructor().newInstance();
	}

	public static <T extends Driver> void registerDriverClass(Class<T> clazz) {
		driverClasses.add(clazz);
	}

	public static String[] allowedValues(IPropertyContainer entity) {
		// The container argument is not used, so every caller gets the same list.
		return allowedValues();
	}

	public static String[] allowedValues() {
		// Names come out in alphabetical order because of the set's comparator.
		return driverClasses.stream().map(e -> e.getName()).toArray(String[]::new);
	}

	public static final String ORACLE_DRIVER = "oracle.jdbc.driver.OracleDriver";

}
