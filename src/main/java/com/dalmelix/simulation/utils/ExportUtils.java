package com.dalmelix.simulation.utils;

import com.raltaro.wasoc.api.WaSocTelegramHandler;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.ListProperty;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.entities.AntSimSocConfig;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Utility class for export functionality.
 *
 */
public class ExportUtils {

	/**
	 * Generate hosts file.
	 * 
	 * @param core
	 * @param filename to write
	 * @param customHostName optional host name in case of split configuration
	 * @throws UnsupportedEncodingException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void generateHostsFile(Core core, String filename, String customHostName) throws UnsupportedEncodingException, FileNotFoundException, IOException {
		// Collects the ids already written, so an entity with several annotated fields gets only
		// one hosts line.
		Set<String> controllers = new HashSet<>();
		// A blank host name counts as no host name.
		boolean customNaming = customHostName != null && !customHostName.isBlank();

		// The core mutex is held for the whole scan and write.
		synchronized (core.getMutex()) {
			try (BufferedWriter writer = 
					new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"))) { //$NON-NLS-1$
				writer.append("# Hosts file entries for SOC connections\n"); //$NON-NLS-1$

				// search for entity properties containing controller port numbers
				for (Entity entity : core.getEntities()) {
					for (Field field : ReflectionUtils.getAllFields(entity, Entity.class)) {
						// is the field marked with AntSimSocConfig annotation
						AntSimSocConfig annotation = field.getAnnotation(AntSimSocConfig.class);
						if (annotation != null) {
							// get property name
							String propertyName = annotation.propertyName().isEmpty() ? field.getName() : annotation.propertyName();
							// is connector or soc partner
							if (annotation.isSocPartner().equals(Boolean.FALSE.toString()) // connector
									|| entity instanceof WaSocTelegramHandler && entity.getProperty(propertyName) instanceof ListProperty // connector
									|| controllers.contains(entity.getId())) { // controller and already found
								// && binds tighter than ||, so the middle test is one condition.
								// Connectors (isSocPartner "false", or a telegram handler whose
								// property is a list) and ids already written are skipped.
								continue;
							}
							
							writer.append("# Entry for " + entity.getClass().getSimpleName() + " " + entity + "\n"); //$NON-NLS-1$ //$NON-NLS-2$

							if (!customNaming) {
								// <yourIPHere> is literal text for the user to replace. The host
								// name matches the socHostAddress value written by
								// exportConnectionProperties.
								writer.append(String.format("<yourIPHere> %s\n", entity.getId())); //$NON-NLS-1$
							} else {
								writer.append(String.format("<yourIPHere> %s_%s\n", customHostName, entity.getId())); //$NON-NLS-1$
							}
							controllers.add(entity.getId());
						}
					}
				}
				writer.flush();
			}
		}
	}
	
	/**
	 * Export property file with connection parameters.
	 *
	 * @param core
	 * @param filename to write
	 * @param customHostName optional host name in case of split configuration
	 * @param commentSocHostAddress whether socHostAddress entries are written commented out
	 * @throws UnsupportedEncodingException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void exportConnectionProperties(Core core, String filename, String customHostName, boolean commentSocHostAddress) throws UnsupportedEncodingException, FileNotFoundException, IOException {
		synchronized (core.getMutex()) {
			try (BufferedWriter writer = 
					new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"))) { //$NON-NLS-1$
				// Classes with no annotated field go here, so later entities of the same class
				// skip the reflection scan.
				Set<Class> ignore = new HashSet<>();
				// Sorted maps keep all keys of one entity together, which appendMapEntries needs
				// to group lines by instance.
				Map<String, String> controllerPortMap = new TreeMap<>();
				Map<String, Pair<String, String>> classEntries = new TreeMap<>();
				Set<String> commentedOut = new HashSet<>();
				Map<String, String> connectorMap = new TreeMap<>();

				boolean customNaming = customHostName != null && !customHostName.isBlank();

				// search for entity properties containing controller port numbers
				for (Entity entity : core.getEntities()) {
					Class<? extends Entity> clazz = entity.getClass();
					if (ignore.contains(clazz)) {
						continue;
					}
					boolean found = false;
					// connector is never reset within one entity. Fields after the first connector
					// field therefore add no socHostAddress entry.
					boolean connector = false;
					
					for (Field field : ReflectionUtils.getAllFields(entity, Entity.class)) {
						// is the field marked with AntSimSocConfig annotation
						AntSimSocConfig annotation = field.getAnnotation(AntSimSocConfig.class);
						if (annotation != null) {
							// get property name
							String propertyName = annotation.propertyName().isEmpty() ? field.getName() : annotation.propertyName();
							
							found = true;
							if (annotation.isSocPartner().equals(Boolean.FALSE.toString())) {
								connector = true;
							}

							// match by export decider?
							if (!annotation.exportDecider().isEmpty()) {
								try {
									// The decider must be a public method without arguments that
									// returns Boolean. A null or false result, or any reflection
									// or cast failure, skips the field.
									Method exportDeciderMethod = entity.getClass().getMethod(annotation.exportDecider());
									Boolean exportDecision = (Boolean) exportDeciderMethod.invoke(entity);
									if (exportDecision == null || !exportDecision) {
										continue;
									}
								} catch (Exception e) {
									continue;
								}
							}

							Property property = entity.getProperty(propertyName); 
							if (property != null) {
								// Keys look like "instance.<id>.<property>", e.g.
								// instance.conv1.port.
								String fieldName = String.format("%s%s.%s", "instance.", entity.getId(), propertyName); //$NON-NLS-1$ //$NON-NLS-2$
								Object value = property.getValue();
								// A list property of a telegram handler is a connection list. It
								// goes to the connector section, split over several lines.
								if (property instanceof ListProperty && entity instanceof WaSocTelegramHandler) {
									connectorMap.put(fieldName, value == null ? "" : formatConnectionList(value.toString())); //$NON-NLS-1$
									connector = true;
								} else {
									controllerPortMap.put(fieldName, value == null ? "" : value.toString()); //$NON-NLS-1$
									// With a class entry, the instance line is written commented
									// out and a class-level key is added. For entities of the same
									// class, the last value wins.
									if (!annotation.withClassEntry().isEmpty()) {
										commentedOut.add(fieldName);
										classEntries.put(String.format("%s%s.%s", "class.", entity.getClass().getSimpleName(), propertyName), Pair.of(annotation.withClassEntry(), value == null ? "" : value.toString())); //$NON-NLS-1$ //$NON-NLS-2$
									}
								}
							}
							if (!connector) {
								// The same key is put again for every controller field, so each
								// entity ends up with one socHostAddress line.
								String socName = String.format("%s%s.%s", "instance.", entity.getId(), "socHostAddress"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								if (!customNaming) {
									controllerPortMap.put(socName, "localhost"); //$NON-NLS-1$
								} else {
									controllerPortMap.put(socName, String.format("%s_%s", customHostName, entity.getId())); //$NON-NLS-1$
								}
							}
						}
					}

					// Classes without any annotated field are skipped for all later entities.
					if (!found) {
						ignore.add(clazz);
					}
				}

				writer.append("###########################################################################################################################\n"); 
				writer.append("#\n"); 
				writer.append("# Template for antsim.properties file, e.g. in case that SOC IP address(es) and/or port numbers need to be modified \n"); 
				writer.append("# depending on the deployment target.\n"); 
				writer.append("# Note that port numbers must be modified in the connector connection list and also in the respective controller entities.\n"); 
				writer.append("#\n"); 
				writer.append("\n"); 
				writer.append("###############################################\n"); 
				writer.append("# connector connections (auto-configured connections are omitted):\n"); 
				writer.append("\n"); 
				// Connector entries are never in commentedOut. Only keys ending in socHostAddress
				// can be commented out here.
				appendMapEntries(writer, connectorMap, Collections.emptySet(), commentSocHostAddress);
				writer.append("\n"); 
				writer.append("###############################################\n"); 
				writer.append("# controller entity ports and SOC IP addresses \n"); 
				writer.append("\n"); 
				writer.append("# to set one IP address for all SOC hosts, e.g. when using antSim, use the following line and change as required\n"); 
				writer.append("core.socHostAddress=localhost\n"); 
				writer.append("\n"); 
				writer.append("# to set individual IP addresses, modify and uncomment following socHostAddress lines as appropriate\n"); 
				writer.append("\n"); 
				// Each class entry is written with its annotation text as a comment line, ahead of
				// the instance entries.
				if (!classEntries.isEmpty()) {
					for (String key : classEntries.keySet()) {
						writer.append("# ").append(classEntries.get(key).getLeft()).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
						writer.append(key).append("=").append(classEntries.get(key).getRight()).append("\n").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				appendMapEntries(writer, controllerPortMap, commentedOut, commentSocHostAddress);

				writer.flush();
			}
		}
	}

	/**
	 * Append to writer.
	 * 
	 * @param writer
	 * @param map
	 * @param commentedOut
	 * @param commentSocHostAddress 
	 * @throws IOException
	 */
	public static void appendMapEntries(BufferedWriter writer, Map<String, String> map, Collection<String> commentedOut, boolean commentSocHostAddress) throws IOException {
		String lastInstance = null;
		for (Entry<String, String> entry : map.entrySet()) {
			// Keys must have the form prefix.instance.property. A key without a dot throws
			// ArrayIndexOutOfBoundsException, and an id containing dots groups by its first part
			// only.
			String instance = entry.getKey().split("\\.")[1]; //$NON-NLS-1$
			// A blank line separates instances. This relies on the map iterating keys of one
			// instance together.
			if (lastInstance != null && (!instance.equals(lastInstance))) {
				writer.append("\n"); //$NON-NLS-1$
			}
			lastInstance = instance;
			// Either condition adds the comment prefix only once.
			if (entry.getKey().endsWith("socHostAddress") && commentSocHostAddress) { //$NON-NLS-1$
				writer.append("# "); //$NON-NLS-1$
			} else if (commentedOut.contains(entry.getKey())) {
				writer.append("# "); //$NON-NLS-1$
			}
			writer.append(entry.getKey() + "=" + entry.getValue()); //$NON-NLS-1$
			writer.append("\n"); //$NON-NLS-1$
		}
	}

	/**
	 * Format connecton list string for showcase file.
	 * 
	 * @param connectionListAsString
	 * @return formatted
	 */
	public static String formatConnectionList(String connectionListAsString) {
		// Every ';' gets a properties line continuation after it. Expects the list to end with
		// ';', and an empty string throws.
		String continued = connectionListAsString.replace(";", ";\\\n");
		// cut the trailing line continuation
		return "\\\n" + continued.substring(0, continued.length() - 2); //$NON-NLS-1$
	}

}
