/*
 * Saves the simulation model (Core) as JSON or with Java serialization, and loads it back from a
 * file, a classpath resource or a URL. save prepares the model by naming links, grouping entities
 * and groups by domain and trimming layers. saveToBinary then writes every output to a temporary
 * file, checks write permissions, deletes obsolete domain files and renames the temporaries over
 * the targets; a finally block restores the in-memory model. Loading JSON with an empty entity
 * list and a domain list merges each domain file, then the history description, before onLoad and
 * reset run. Each load call replaces the static Core.loadMessages buffer, and the deserialization
 * problem handler appends its warnings to it.
 */
package com.dalmelix.simulation.core;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.PrettyPrinter;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.IntNode;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.ExampleOverheadComponent;
import com.dalmelix.simulation.utils.AnywhereClassLoader;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.FileUtils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * functions for loading/saving core model from/to file
 */
public class Serialization {

	/**
	 * Passed to FileUtils.historyFilename to name the file that holds the model description when
	 * domains are saved separately.
	 */
	public static final String MODELHISTORY_DOMAIN = "modelHistory";
	
	/**
	 * Used like a domain name, through FileUtils.domainFilename, to name the JSON file that holds
	 * the list of ignored validation messages.
	 */
	public static final String IGNOREDVALIDATION_DOMAIN = "ignoredValidation";

	/**
	 * Set by both load methods only when a model was actually read; a load that throws or returns
	 * null leaves the previous value in place.
	 */
	private static Core lastLoadedCore;

	/**
	 * Class ids a model file may name: the program's and its libraries' own types, entities and
	 * items of plugins, and plain JDK values and collections.
	 */
	private static final PolymorphicTypeValidator MODEL_TYPES = BasicPolymorphicTypeValidator.builder()
			.allowIfSubType("com.dalmelix.").allowIfSubType("com.obtedor.").allowIfSubType("com.raltaro.")
			.allowIfSubType(Entity.class).allowIfSubType(Item.class).allowIfSubType("java.util.")
			.allowIfSubType("java.time.").allowIfSubType(Number.class).allowIfSubType(Color.class)
			.allowIfSubTypeIsArray().build();

	/** The same classes for models saved with Java serialization, where they are named with the JDK's basic types */
	private static final ObjectInputFilter MODEL_PACKAGES = ObjectInputFilter.Config.createFilter(
			"com.dalmelix.**;com.obtedor.**;com.raltaro.**;java.util.**;java.time.**;java.math.*;java.lang.*;java.awt.Color;!*");

	/**
	 * Entity and Item subclasses are accepted from any package. Every other class, and filter
	 * calls without a class (the stream's size and depth checks), are handed on to the
	 * MODEL_PACKAGES pattern filter.
	 */
	private static final ObjectInputFilter MODEL_CLASSES = info -> info.serialClass() != null
			&& (Entity.class.isAssignableFrom(info.serialClass()) || Item.class.isAssignableFrom(info.serialClass()))
					? ObjectInputFilter.Status.ALLOWED : MODEL_PACKAGES.checkInput(info);
	
	/**
	 * Returns the model from the most recent load that produced one; null before any such load.
	 */
	public static Core getLastLoadedCore() {
		return lastLoadedCore;
	}

	/**
	 * Returns the newest modification time among the main file and each listed domain file. The
	 * file system is used when the main file exists there, otherwise classpath resources relative
	 * to Core are used. Example: main file at 1000 and domain files at 1500 and 1200 give 1500. On
	 * disk, missing domain files are skipped; on the resource path, any failure, such as a
	 * resource that cannot be found, makes the whole result 0.
	 */
	private static long getLastModified(Core core, String filename) {
		try {
			long lastModified = 0;

			File file = new File(filename);

			if (file.exists()) {
				lastModified = file.lastModified();

				if (core.domains != null) {
					for (String domain : core.domains) {
						String domainFilename = FileUtils.domainFilename(filename, domain);

						file = new File(domainFilename);

						if (file.exists())
							lastModified = Math.max(lastModified, file.lastModified());
					}
				}

				return lastModified;
			}

			URL url = Core.class.getResource(filename);

			lastModified = url.openConnection().getLastModified();

			if (core.domains != null) {
				for (String domain : core.domains) {
					String domainFilename = FileUtils.domainFilename(filename, domain);

					url = Core.class.getResource(domainFilename);

					lastModified = Math.max(lastModified, url.openConnection().getLastModified());
				}
			}

			return lastModified;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * URL variant of the same maximum. Domain URLs are resolved beside the main URL by using its
	 * last path segment as the base name.
	 */
	private static long getLastModified(Core core, URL url) {
		try {
			long lastModified = url.openConnection().getLastModified();

			if (core.domains != null) {
				// Example: a URL ending in "/models/a.json" gives "a.json", and new URL(url, ...)
				// then resolves each domain file name in the same directory.
				String json = url.getFile().substring(url.getFile().lastIndexOf('/') + 1);

				for (String domain : core.domains) {
					URL domainUrl = new URL(url, FileUtils.domainFilename(json, domain));

					lastModified = Math.max(lastModified, domainUrl.openConnection().getLastModified());
				}
			}

			return lastModified;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * save core model (as json or binary java serialization)
	 * 
	 * @param core     the model
	 * @param filename the filename
	 * @throws Exception
	 */
	public static void save(Core core, String filename) throws Exception {
		// The order matters. Links are turned into names and inputs/outputs are cleared so the
		// graph can be written; the finally block rebuilds references from the id map and expands
		// layers again, even if writing fails.
		core.reset();

		core.createLinkNames();

		// domainMap is non-null only for this save, and later steps test domainMap rather than the
		// flag. It is set back to null in the finally block.
		if (core.saveDomainsSeparately)
			core.domainMap = new LinkedHashMap<>();

		core.trimLayers();

		// Maps ids to entities so that createLinkReferences can restore the links in the finally
		// block after inputs and outputs were cleared.
		Map<String, Entity> map = new HashMap<String, Entity>(core.getEntities().size());

		for (Entity entity : core.getEntities()) {
			entity.onSave();
			entity.onPropertiesChanged();
			entity.onAttributesChanged();

			// Cleared so that these references are not written; they are restored from the link
			// names in the finally block.
			entity.inputs.clear();
			entity.outputs.clear();

			map.put(entity.getId(), entity);

			if (core.domainMap != null) {
				String domainName = entity.getDomain();
				// Every entity is placed in the domain that getDomain returns, created on demand.
				// For groups, only those with a non-empty domain name are moved below.
				core.getOrCreateDomain(domainName).getEntities().add(entity);
			}
		}

		for (EntityGroup group : core.getEntityGroups().values()) {
			group.onSave();

			if (core.domainMap != null) {
				String domainName = group.getDomain();

				if (StringUtils.isNotEmpty(domainName))
					core.getOrCreateDomain(domainName).getEntityGroups().put(group.getName(), group);
			}
		}

		// The previous domain list is kept for deleteObsoleteDomainFiles. The new list keeps the
		// previous order for domains still in use, then appends new ones in domainMap insertion
		// order. Example: previous [b, a, c] and map keys {a, d, b} give [b, a, d]. Without
		// separate saving, domains stays null, so every previous domain file counts as obsolete.
		core.domainsPrevious = core.domains;
		core.domains = null;

		if (core.domainMap != null) {
			core.domains = new ArrayList<String>(core.domainMap.keySet().size());

			if (core.domainsPrevious != null) {
				core.domainsPrevious.forEach(domain -> {
					if (core.domainMap.containsKey(domain))
						core.domains.add(domain);
				});
			}

			core.domainMap.keySet().forEach(domain -> {
				if (!core.domains.contains(domain))
					core.domains.add(domain);
			});
		}

		core.setBuildNumber(CoreUtils.getBuildNumber());

		try {
			// With statistics disabled, they are removed and the last update is zeroed before
			// writing; on load the time is then taken from the file modification times instead.
			if (core.isDisableStatistics()) {
				core.getStatistics().clear();
				
				core.setLastUpdate(0);
			} else {
				core.updated();
			}

			long time = System.currentTimeMillis();

			// Despite its name, this writes JSON or Java serialization depending on the file
			// extension.
			saveToBinary(core, filename);
			
			core.logInfo(core, "saved to file " + filename + " with version " + CoreUtils.getVersion() + " took "
					+ (System.currentTimeMillis() - time) + " ms");
		} finally {
			// Runs whether or not writing succeeded, so the in-memory model is usable after a
			// failed save.
			core.getEntities().forEach(e -> e.setCore(core));

			core.createLinkReferences(map);

			core.expandLayers(100);

			core.domainMap = null;
			core.domainsPrevious = null;
		}
	}

	/**
	 * Every output is first written under FileUtils.tmpFilename. Only after all writes finish and
	 * the permission checks pass are targets deleted and temporaries renamed over them. Entities,
	 * description, entity groups and ignored messages are temporarily detached from the core while
	 * writing, and the finally block puts them back.
	 */
	protected static void saveToBinary(Core core, String filename) throws Exception {
		List<Entity> entities = core.getEntities();
		// Copied and cleared so the main JSON omits them; the mapper's NON_EMPTY inclusion drops
		// the empty list. In JSON mode they go to their own file.
		List<String> ignoredMessages = new ArrayList<String>(core.getIgnoredValidationMessages());
		core.getIgnoredValidationMessages().clear();
		
		String description = core.getDescription();
		String historyFilename = null;
		String ignoredFilename = null;
		
		try (FileOutputStream file = new FileOutputStream(FileUtils.tmpFilename(filename))) {
			if (filename.toLowerCase().endsWith(".json")) {
				// Each domain goes to its own file. Its groups are then removed from the core so
				// that the main file does not repeat them.
				if (core.saveDomainsSeparately && core.domains != null) {
					for (String domainName : core.domains) {
						String domainFilename = FileUtils.domainFilename(filename, domainName);
						
						try (FileOutputStream domainFile = new FileOutputStream(FileUtils.tmpFilename(domainFilename))) {
							Domain domain = core.domainMap.get(domainName);
							
							Serialization.getObjectWriterForSerialization(core.getDecimalPrecision(), core.getEol())
								.writeValue(domainFile, domain);
							
							domain.getEntityGroups().keySet().forEach(key -> core.getEntityGroups().remove(key));
							
							core.logInfo(core,
									"saved " + domain.getEntities().size() + " entities and "
											+ domain.getEntityGroups().size() + " groups to domain file "
											+ domainFilename);
						}
					}
					
					// With entities null, the main file carries no entities. On load, a domain
					// list combined with an empty entity list is the signal to read the domain
					// files.
					core.setEntities(null);
					
					// The description moves to the history file only in separate-domain mode, and
					// only when it is not blank.
					if (StringUtils.isNotBlank(description)) {
						historyFilename = FileUtils.historyFilename(filename, MODELHISTORY_DOMAIN);
						
						try (FileOutputStream historyFile = new FileOutputStream(FileUtils.tmpFilename(historyFilename))) {
							historyFile.write(description.getBytes());
						}
						
						core.setDescription(null);
					}
				}
				
				ignoredFilename = FileUtils.domainFilename(filename, IGNOREDVALIDATION_DOMAIN);
				
				// The file is skipped only when there are no messages and no file exists yet. An
				// existing file is rewritten even with an empty list, so old entries do not come
				// back on the next load.
				if (ignoredMessages.isEmpty() && !new File(ignoredFilename).exists())
					ignoredFilename = null;
				else {
					try (FileOutputStream ignoredFile = new FileOutputStream(FileUtils.tmpFilename(ignoredFilename))) {
						Serialization.getObjectWriterForSerialization(core.getDecimalPrecision(), core.getEol())
							.writeValue(ignoredFile, ignoredMessages);
						
						core.logInfo(core,
								"saved " + ignoredMessages.size()
										+ " ignored validation messages file " + ignoredFilename);
					}
				}
				
				Serialization.getObjectWriterForSerialization(core.getDecimalPrecision(), core.getEol())
						.writeValue(file, core);
			} else {
				// In binary mode, no domain files are written and the ignored messages go back
				// into the core, so they are part of the serialized object. The local list is
				// cleared so that the finally block does not add them a second time.
				core.domains = null; // when java serializing a core - the domain files should not be written
				
				core.getIgnoredValidationMessages().addAll(ignoredMessages);
				ignoredMessages.clear();
				
				try (ObjectOutputStream objectOut = new ObjectOutputStream(file)) {
					objectOut.writeObject(core);
				}
			}
		} finally {
			core.setEntities(entities);
			core.setDescription(description);
			
			if (core.domainMap != null)
				core.domainMap.values().forEach(domain -> core.getEntityGroups().putAll(domain.getEntityGroups()));
			
			core.getIgnoredValidationMessages().addAll(ignoredMessages);
		}

		// All permission checks come before any delete or rename. A read-only target therefore
		// aborts the save before existing files are replaced, and the temporary files are left
		// behind.
		File targetFile = new File(filename);

		if (targetFile.exists() && !targetFile.canWrite())
			throw new Exception("unable to save file " + filename + ", no write permissions.");

		if (historyFilename != null) {
			File historyFile = new File(historyFilename);

			if (historyFile.exists() && !historyFile.canWrite())
				throw new Exception("unable to save history file " + historyFilename + ", no write permissions.");
		}

		if (ignoredFilename != null) {
			File ignoredFile = new File(ignoredFilename);

			if (ignoredFile.exists() && !ignoredFile.canWrite())
				throw new Exception("unable to save ignored validation messages file " + ignoredFilename + ", no write permissions.");
		}

		// Obsolete domain files are removed before the new domain files are checked and moved into
		// place.
		deleteObsoleteDomainFiles(core, filename);

		if (core.saveDomainsSeparately && core.domains != null) {
			for (String domain : core.domains) {
				String domainFilename = FileUtils.domainFilename(filename, domain);

				File domainFile = new File(domainFilename);

				if (domainFile.exists() && !domainFile.canWrite())
					throw new Exception(
							"unable to save domain file " + domainFilename + ", no write permissions.");
			}
		
			// Each domain file is replaced by deleting the old file and renaming its temporary
			// file to the final name.
			for (String domain : core.domains) {
				String domainFilename = FileUtils.domainFilename(filename, domain);

				File domainFile = new File(domainFilename);
				domainFile.delete();

				File tempFile = new File(FileUtils.tmpFilename(domainFilename));
				tempFile.renameTo(domainFile);
			}
		}

		if (historyFilename != null) {
			File historyFile = new File(historyFilename);
			historyFile.delete();

			File tempFile = new File(FileUtils.tmpFilename(historyFilename));
			tempFile.renameTo(historyFile);
		}

		if (ignoredFilename != null) {
			File ignoredFile = new File(ignoredFilename);
			ignoredFile.delete();

			File tempFile = new File(FileUtils.tmpFilename(ignoredFilename));
			tempFile.renameTo(ignoredFile);
		}

		targetFile.delete();

		File tempFile = new File(FileUtils.tmpFilename(filename));
		tempFile.renameTo(targetFile);
	}

	/**
	 * load core model from resource or file (as json or binary java serialization)
	 * 
	 * @param filename the filename
	 * @return core model
	 * @throws Exception
	 */
	public static Core load(String filename) throws Exception {
		long time = System.currentTimeMillis();

		// A fresh buffer for each load means the problem handler's warnings and domain-file
		// failures of this load are collected here, and only these.
		Core.loadMessages = new StringBuilder();

		Core core = loadFromFileOrResource(filename);

		if (core != null) {
			core.logInfo(core, "load from file " + filename + " took " + (System.currentTimeMillis() - time)
					+ " ms (" + core.getEntities().size() + " entities)");

			if (core.isDisableStatistics()) {
				// The last update time is taken from the newest modification time of the main and
				// domain files, which is 0 if they cannot be read.
				core.setLastUpdate(getLastModified(core, filename));
				
				core.logInfo(core, "got last modified time: " + core.getLastUpdate() + ": " + new Date(core.getLastUpdate()));
			}

			// onLoad runs before reset(true, true) and before the entity list is replaced below.
			core.onLoad();

			core.reset(true, true);

			core.logInfo(core, "loaded from file " + filename + " with version " + CoreUtils.getVersion());

			// construct new list when entities are loaded as linked list
			// in order to improve performance
			if (core.getEntities() instanceof LinkedList<?>) {
				List<Entity> newList = new ArrayList<Entity>(core.getEntities());

				core.setEntities(newList);

				core.logInfo(core, "entity data strucure exchanged due to improve performance");
			}

			// Recorded only after all post-load steps have succeeded.
			lastLoadedCore = core;
		}

		return core;
	}

	/**
	 * load core model from url (as json or binary java serialization)
	 * 
	 * @param url the url
	 * @return core model
	 * @throws Exception
	 */
	public static Core load(URL url) throws Exception {
		long time = System.currentTimeMillis();

		Core.loadMessages = new StringBuilder();

		Core core = loadFromResource(url);

		if (core != null) {
			core.logInfo(core, "load from URL " + url.toString() + " took " + (System.currentTimeMillis() - time)
					+ " ms (" + core.getEntities().size() + " entities)");

			if (core.isDisableStatistics()) {
				core.setLastUpdate(getLastModified(core, url));
				
				core.logInfo(core, "got last modified time: " + core.getLastUpdate() + ": " + new Date(core.getLastUpdate()));
			}

			core.onLoad();

			core.reset(true, true);

			core.logInfo(core, "loaded from URL " + url.toString() + " with version " + CoreUtils.getVersion());

			if (core.getEntities() instanceof LinkedList<?>) {
				List<Entity> newList = new ArrayList<Entity>(core.getEntities());

				core.setEntities(newList);

				core.logInfo(core, "entity data strucure exchanged due to improve performance");
			}

			lastLoadedCore = core;
		}

		return core;
	}

	/**
	 * A ".json" name goes to the JSON loader. Any other name is read with Java serialization under
	 * MODEL_CLASSES, and class names are resolved through AnywhereClassLoader before falling back
	 * to the default lookup. A FileNotFoundException on either path retries the name as a
	 * classpath resource.
	 */
	protected static Core loadFromFileOrResource(String filename) throws Exception {
		try {
			Core core = null;
			
			if (filename.toLowerCase().endsWith(".json")) {
				core = loadFromJsonFile(filename);
			} else {
				try (FileInputStream file = new FileInputStream(filename);
						ObjectInputStream objectIn = new ObjectInputStream(file) {
							{
								// Set in the instance initializer, so the filter is in place
								// before readObject is called.
								setObjectInputFilter(MODEL_CLASSES);
							}

							@Override
							public Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
								try {
									final String name = desc.getName();
									// Passing false means the class is resolved without running
									// its static initializer.
									return Class.forName(name, false, AnywhereClassLoader.getInstance());
								} catch (ClassNotFoundException e) {
									return super.resolveClass(desc);
								}
							}
						}) {
					core = (Core) objectIn.readObject();
				}
			}

			return core;
		} catch (FileNotFoundException e) {
			return loadFromResource(filename);
		}
	}

	/**
	 * Reads the main file. When it lists domains and has no entities, each domain file is merged
	 * into it, followed by the history description. The ignored-messages file is attempted in both
	 * cases. If the main file fails to map, it is read again with typing for container types, and
	 * on that path the extra files are not read.
	 */
	protected static Core loadFromJsonFile(String filename) throws Exception {
		try {
			try (FileInputStream file = new FileInputStream(filename)) {
				Core core = Serialization.getObjectMapperForDeserialization(false)
						.readValue(file, Core.class);

				// Remembers the file's line ending so that a later save writes it back with the
				// same ending.
				core.setEol(getEol(filename));
				
				if (core.domains != null && core.getEntities().isEmpty()) {
					for (String domainName : core.domains) {
						String domainFilename = FileUtils.domainFilename(filename, domainName);

						try {
							try (FileInputStream domainFile = new FileInputStream(domainFilename)) {
								Domain domain = Serialization.getObjectMapperForDeserialization(false)
										.readValue(domainFile, Domain.class);

								if (domain != null) {
									core.logInfo(core,
											"loaded " + domain.getEntities().size() + " entities and "
													+ domain.getEntityGroups().size() + " groups from domain file "
													+ domainFilename);

									core.getEntities().addAll(domain.getEntities());
									core.getEntityGroups().putAll(domain.getEntityGroups());
								}
							} catch (JsonMappingException e) {
								TypeReference<List<Entity>> entityListType = new TypeReference<List<Entity>>() {};
								
								try (FileInputStream entityListFile = new FileInputStream(domainFilename)) {
									List<Entity> entities = Serialization.getObjectMapperForDeserialization(false)
											.readValue(entityListFile, entityListType);
									
									if (entities != null) {
										core.logInfo(core, "loaded " + entities.size() + " from domain file " + domainFilename);
										
										core.getEntities().addAll(entities);
									}
								}
							}
						} catch (Exception e) {
							// A failing domain file is logged and noted in loadMessages, and
							// loading continues with the remaining domains.
							core.logError(core,
									"caught but ignored exception while deserializing domain file " + domainFilename + ": " + e, e);

							
							Core.loadMessages.append("unable to load domain file ").append(domainFilename).append("!\n");
						}
					}
				
					String historyFilename = FileUtils.historyFilename(filename, MODELHISTORY_DOMAIN);

					// Lines are joined with "\n" whatever the original endings were. A missing or
					// unreadable history file leaves the description as the main file stored it.
					try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(historyFilename)))) {
						StringBuilder description = new StringBuilder();

						for (String line = reader.readLine(); line != null; line = reader.readLine()) {
							if (description.length() > 0)
								description.append("\n");

							description.append(line);
						}

						core.setDescription(description.toString());
					} catch (Exception e) {
						
					}
				}

				String ignoredFilename = FileUtils.domainFilename(filename, IGNOREDVALIDATION_DOMAIN);
				
				// A missing or unreadable ignored-messages file is silently skipped.
				try (FileInputStream domainFile = new FileInputStream(ignoredFilename)) {
					TypeReference<List<String>> stringListType = new TypeReference<List<String>>() {};
					
					try (FileInputStream ignoredFile = new FileInputStream(ignoredFilename)) {
						List<String> ignored = Serialization.getObjectMapperForDeserialization(false)
								.readValue(ignoredFile, stringListType);
						
						if (ignored != null) {
							core.logInfo(core, "loaded " + ignored.size() + " ignoed validation messages from  "
									+ ignoredFilename);
							
							core.getIgnoredValidationMessages().addAll(ignored);
						}
					}
				} catch (Exception e) {
					
				}
				
				return core;
			}
		} catch (JsonMappingException e) {
			System.err.println("caught but ignored exception while deserializing file " + filename + ": " + e); // TODO proper logger
			
			System.err.println("attempting second old-style deserialization..."); // TODO proper logger
			
			try (FileInputStream file = new FileInputStream(filename)) {
				// The second attempt uses typing that includes container types, for files whose
				// lists and maps carry type wrappers.
				return Serialization.getObjectMapperForDeserialization(true).readValue(file, Core.class);
			}
		} 
	}

	/**
	 * Returns the first line ending found in the file. For example, "a\r\nb" gives "\r\n", a lone
	 * '\r' gives "\r", and "a\nb" gives "\n". A file with no line break, or one that cannot be
	 * read, gives "\n".
	 */
	protected static String getEol(String filename) {
		try (Reader reader = new FileReader(filename)) {
			int ch = -1;

			while ((ch = reader.read()) != -1) {
				if (ch == '\r') {
					ch = reader.read();

					if (ch == '\n')
						return "\r\n";
					else
						return "\r";
				} else if (ch == '\n')
					return "\n";
			}
		} catch (IOException e) {
			System.err.println("could not determine EOL for file " + filename + ": " + e); // TODO proper logger
		}
		
		return "\n";
	}

	/**
	 * Resolves the name relative to Core. JSON names are delegated to the URL loader; otherwise
	 * Java serialization is used under MODEL_CLASSES. Any failure, including a name that resolves
	 * to no URL, is rethrown as an IOException saying "not found".
	 */
	protected static Core loadFromResource(String filename) throws IOException {
		try {
			URL url = Core.class.getResource(filename);

			if (filename.toLowerCase().endsWith(".json"))
				return loadFromResource(url);

			try (ObjectInputStream objectIn = new ObjectInputStream(url.openStream())) {
				objectIn.setObjectInputFilter(MODEL_CLASSES);
				return (Core) objectIn.readObject();
			}
		} catch (Exception x) {
			throw new IOException("file or url " + filename + " not found", x);
		}
	}

	/**
	 * URL variant of the JSON loading above: domain files are merged when the main file has
	 * domains and no entities, and a mapping failure causes a retry with container typing. This
	 * variant reads no history or ignored-messages file.
	 */
	protected static Core loadFromResource(URL url) throws IOException, ReflectiveOperationException {
		if (url.getFile().toLowerCase().endsWith(".json")) {
			try {
				Core core = Serialization.getObjectMapperForDeserialization(false).readValue(url, Core.class);

				core.setEol(getEol(url.getFile()));
				
				if (core.domains != null && core.getEntities().isEmpty()) {
					// Example: a file path "/m/x.json" gives dir "/m/" and json "x.json". Domain
					// URLs are built from the protocol, the host and that directory.
					int lastSlash = url.getFile().lastIndexOf('/');

					String dir = url.getFile().substring(0, lastSlash + 1);
					String json = url.getFile().substring(lastSlash + 1);

					URL base = new URL(url.getProtocol(), url.getHost(), dir);

					for (String domainName : core.domains) {
						URL domainUrl = new URL(base, FileUtils.domainFilename(json, domainName));

						try {
							try {
								Domain domain = Serialization.getObjectMapperForDeserialization(false)
										.readValue(domainUrl, Domain.class);

								if (domain != null) {
									core.logInfo(core,
											"loaded " + domain.getEntities().size() + " entities and "
													+ domain.getEntityGroups().size()
													+ " groups from domain URL " + domainUrl.toString());

									core.getEntities().addAll(domain.getEntities());
									core.getEntityGroups().putAll(domain.getEntityGroups());
								}
							} catch (JsonMappingException e) {
								// A domain URL that does not map as a Domain is read again as a
								// plain entity list.
								TypeReference<List<Entity>> entityListType = new TypeReference<List<Entity>>() {};
								
								List<Entity> entities = Serialization.getObjectMapperForDeserialization(false)
										.readValue(domainUrl, entityListType);
								
								if (entities != null) {
									core.logInfo(core, "loaded " + entities.size() + " from domain URL " + domainUrl.toString());
									
									core.getEntities().addAll(entities);
								}
							}
						} catch (Exception e) {
							core.logError(core,
									"caught but ignored exception while deserializing domain URL " + domainUrl.toString()
											+ ": " + e,
									e);
							
							Core.loadMessages.append("unable to load domain URL ").append(domainUrl.toString()).append("!\n");
						}
					}
				}

				return core;
			} catch (JsonMappingException e) {
				System.err.println("caught but ignored exception while deserializing URL " + url.toString() + ": " + e); // TODO proper logger
				
				System.err.println("attempting second old-style deserialization..."); // TODO proper logger
				
				return Serialization.getObjectMapperForDeserialization(true).readValue(url, Core.class);
			} 
		} else
			try (ObjectInputStream objectIn = new ObjectInputStream(url.openStream())) {
				objectIn.setObjectInputFilter(MODEL_CLASSES);
				return (Core) objectIn.readObject();
			}
	}

	/**
	 * Obsolete domains are those in the previous list but not in the new one, or every previous
	 * domain when the new list is null. A file that cannot be written aborts the save. A missing
	 * file is still logged as deleted.
	 */
	protected static void deleteObsoleteDomainFiles(Core core, String filename) throws Exception {
		if (core.domainsPrevious != null) {
			Set<String> obsolete = new HashSet<>(core.domainsPrevious);

			if (core.domains != null)
				obsolete.removeAll(core.domains);

			for (String domain : obsolete) {
				String domainFilename = FileUtils.domainFilename(filename, domain);

				File domainFile = new File(domainFilename);

				if (domainFile.exists() && !domainFile.canWrite())
					throw new Exception("unable to delete obsolete domain file " + domainFilename
							+ ", no write permissions.");

				domainFile.delete();
				
				core.logInfo(core, "delete obsolete domain file " + domainFilename);
			}
		}
	}

	/**
	 * get application configured ObjectMapper for json serialization
	 * 
	 * @return ObjectMapper
	 * @throws ReflectiveOperationException 
	 */
	public static ObjectMapper getObjectMapperForSerialization(int decimalPrecision) throws ReflectiveOperationException {
		// Starts from the shared base mapper. The rounding Double serializer is registered for
		// both boxed and primitive double, and the Color serializer is added as well.
		ObjectMapper om = Serialization.getObjectMapper(false);
		
		SimpleModule module = new SimpleModule("Special Serializers");
		
		JsonSerializer<Double> doubleSerializer = new DoubleSerializer(decimalPrecision);
		
		module.addSerializer(Double.class, doubleSerializer);
		module.addSerializer(double.class, doubleSerializer);
		
		module.addSerializer(Color.class, new ColorSerializer());
		
		om.registerModule(module);

		return om;
	}

	/**
	 * get application configured ObjectWriter for json serialization
	 * 
	 * @return ObjectWriter
	 * @throws ReflectiveOperationException 
	 */
	public static ObjectWriter getObjectWriterForSerialization(int decimalPrecision) throws ReflectiveOperationException {
		return getObjectWriterForSerialization(decimalPrecision, "\n");
	}

	/**
	 * get application configured ObjectWriter for json serialization
	 * 
	 * @return ObjectWriter
	 * @throws ReflectiveOperationException 
	 */
	public static ObjectWriter getObjectWriterForSerialization(int decimalPrecision, String eol) throws ReflectiveOperationException {
		// Objects are indented with one space per level, and lines end with the given ending or
		// "\n" when it is null. This lets save reproduce the line ending detected at load.
		PrettyPrinter printer = new DefaultPrettyPrinter().withObjectIndenter(new DefaultIndenter(" ", eol != null ? eol : "\n"));
		ObjectMapper om = getObjectMapperForSerialization(decimalPrecision);

		SimpleFilterProvider filterProvider = new SimpleFilterProvider();

		// Beans that name the EntityFilter filter id are written through this filter instance.
		filterProvider.addFilter(EntityFilter.NAME, new EntityFilter());

		return om.writer(printer).with(filterProvider);
	}

	/**
	 * get application configured ObjectMapper for json deserialization
	 * 
	 * @return ObjectMapper
	 * @throws ReflectiveOperationException 
	 */
	public static ObjectMapper getObjectMapperForDeserialization(boolean typingForContainerTypes) throws ReflectiveOperationException {
		// Adds a problem handler that tolerates unknown properties and entity types, plus the
		// Color deserializer. Each mapper gets its own handler, so the handler's state is per
		// mapper.
		ObjectMapper om = Serialization.getObjectMapper(typingForContainerTypes);

		om.addHandler(new DeserializationProblemHandler() {
			// Holds the type id that was last replaced by NoSuchEntity. It is stored as the
			// "class" property on the next unknown property of a NoSuchEntity and then cleared.
			private String noSuchEntityType = null;
			
			@Override
			public boolean handleUnknownProperty(DeserializationContext ctxt, JsonParser p, JsonDeserializer<?> deserializer, Object beanOrClass, String propertyName) throws IOException {
				// Unknown properties of a NoSuchEntity are not reported, since its type was
				// already reported as unknown.
				if (!(beanOrClass instanceof NoSuchEntity)) {
					String message = "ignore unknown property: " + beanOrClass.toString() + "." + propertyName;
					
					Core.loadMessages.append(message).append("\n");
					
					getLogger().warn("           0 - " + Core.class.getSimpleName() + ": load: " + message);
				}
				
				if (beanOrClass instanceof Entity) {
					if (noSuchEntityType != null && beanOrClass instanceof NoSuchEntity) {
						((Entity) beanOrClass).setStringProperty("class", noSuchEntityType, Entity.UNKNOWNCLASS_CATEGORY);
				
						noSuchEntityType = null;
					}
					
					// Only scalar values give a string and are kept as unknown properties.
					// skipChildren then skips any nested object or array, and returning true marks
					// the property as handled.
					String value = p.getValueAsString();

					if (value != null)
						((IPropertyContainer) beanOrClass).setStringProperty(propertyName, value, Entity.UNKNOWNPROPERTY_CATEGORY);
				}
				
				p.skipChildren();
				
				return true;
			}

			// Looks up the simple class name in the editor's registered entities. Example:
			// "a.b.Pump" is looked up as "Pump". Without a current editor the result is null.
			private Class getRegisteredEntityClass(String subTypeId) {
				if (Editor.getCurrentInstance() != null) {
					int dot = subTypeId.lastIndexOf(".");
					
					String className = dot < 0 ? subTypeId : subTypeId.substring(dot + 1);
					
					return (Class) Editor.getCurrentInstance().getRegisteredEntities().get(className);
				}
				
				return null;
			}

			@Override
			public JavaType handleUnknownTypeId(DeserializationContext ctxt, JavaType baseType, String subTypeId,
					TypeIdResolver idResolver, String failureMsg) {
				// Unknown entity ids become the registered class or a NoSuchEntity placeholder,
				// and unknown overhead components become ExampleOverheadComponent. Any other base
				// type returns null, leaving the failure to Jackson.
				if (baseType.isTypeOrSubTypeOf(Entity.class)) {
					Class entityClass = getRegisteredEntityClass(subTypeId);
					
					if (entityClass != null)
						return TypeFactory.defaultInstance().constructType(entityClass);

					noSuchEntityType = subTypeId;
					
					String message = "ignore unknown Entity type: " + subTypeId;
					
					Core.loadMessages.append(message).append("\n");
					
					getLogger().warn("           0 - " + Core.class.getSimpleName() + ": load: " + message);
					
					return TypeFactory.defaultInstance().constructType(NoSuchEntity.class);
				} else if (baseType.isTypeOrSubTypeOf(AbstractOverheadComponent.class)) {
					String message = "ignore unknown overhead component type: " + subTypeId;
					
					Core.loadMessages.append(message).append("\n");
					
					getLogger().warn("           0 - " + Core.class.getSimpleName() + ": load: " + message);
					
					return TypeFactory.defaultInstance().constructType(ExampleOverheadComponent.class);
				}
				
				return null;
			}
			
		});

		SimpleModule module = new SimpleModule("Special Deserializers");
		
		module.addDeserializer(Color.class, new ColorDeserializer());
		
		om.registerModule(module);

		return om;
	}

	/**
	 * get application configured ObjectMapper for json (De-)serialization
	 * 
	 * @return ObjectMapper
	 * @throws ReflectiveOperationException 
	 */
	public static ObjectMapper getObjectMapper(boolean typingForContainerTypes) throws ReflectiveOperationException {
		// Sets up the base configuration. Only fields are detected, including private ones, and
		// empty values are not written. Type ids are class names in wrapper objects, checked
		// against MODEL_TYPES. With the flag set, container types carry ids too; otherwise the
		// builder below leaves lists and maps unwrapped while their elements keep their ids.
		ObjectMapper om = new ObjectMapper();

		om.setPolymorphicTypeValidator(MODEL_TYPES);

		om.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

		om.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE); // disable auto detection

		om.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY); // allow private fields

		if (typingForContainerTypes) {
			try {
				om.activateDefaultTyping(om.getPolymorphicTypeValidator()); // Jackson version >= 2.10

				// The second call replaces the settings of the first, leaving NON_FINAL typing
				// with wrapper objects.
				om.activateDefaultTyping(om.getPolymorphicTypeValidator(), ObjectMapper.DefaultTyping.NON_FINAL,
						JsonTypeInfo.As.WRAPPER_OBJECT);
			} catch (NoSuchMethodError e) {
				// When the newer method is absent, the older enableDefaultTyping methods are
				// called through reflection with the same arguments.
				getLogger().warn("oops - detected jackson version < 2.10 - try invoking old API per reflection");
				
				// -- invoke API in Jackson version < 2.10
				Method method = om.getClass().getMethod("enableDefaultTyping");
				
				method.invoke(om);

				method = om.getClass().getMethod("enableDefaultTyping", ObjectMapper.DefaultTyping.class,
						JsonTypeInfo.As.class);

				method.invoke(om, ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.WRAPPER_OBJECT);
			}
		} else { // DefaultTypeResolverBuilder which excludes container types
			ObjectMapper.DefaultTypeResolverBuilder builder;
			
			try {
				builder = new ObjectMapper.DefaultTypeResolverBuilder(ObjectMapper.DefaultTyping.NON_FINAL,
						om.getPolymorphicTypeValidator()) { // Jackson version >= 2.10
					private static final long serialVersionUID = 1L;

					@Override
					public boolean useForType(JavaType t) {
						// Container types are excluded, so lists and maps are written plainly
						// while non-final element values still get type wrappers.
						return !t.isContainerType() && super.useForType(t);
					}
				};
			} catch (NoSuchMethodError e) {
				getLogger().warn("oops - detected jackson version < 2.10 - try using deprecated API");
				
				// -- invoke API in Jackson version < 2.10
				builder = new ObjectMapper.DefaultTypeResolverBuilder(ObjectMapper.DefaultTyping.NON_FINAL) {
					private static final long serialVersionUID = 1L;

					@Override
					public boolean useForType(JavaType t) {
						return !t.isContainerType() && super.useForType(t);
					}
				};
			}
			
			// Id.CLASS uses the fully qualified class name as the type id, written as a single-key
			// object such as {"pkg.Cls": {...}}.
			builder.init(JsonTypeInfo.Id.CLASS, null).inclusion(JsonTypeInfo.As.WRAPPER_OBJECT);
			
			om.setDefaultTyping(builder);
		}

		return om;
	}

	
	private static Logger getLogger() {
        return LoggerFactory.getLogger( Core.LOGGER_ANTSIM);
    }

	
	/**
	 * Writes doubles rounded to at most decimalPrecision decimal places, HALF_UP. Examples at
	 * precision 3: 0.123456 gives 0.123 and 2.0005 gives 2.001, while 1.25 (scale 2) is written as
	 * is. At precision 2, 1.0001 rounds to 1.00 and is stripped to 1.
	 */
	protected static class DoubleSerializer extends JsonSerializer<Double> {
		private final int decimalPrecision;
		
		DoubleSerializer(int decimalPrecision) {
			this.decimalPrecision = decimalPrecision;
		}
		
		@Override
		public void serializeWithType(Double value, JsonGenerator gen, SerializerProvider serializers,
				TypeSerializer typeSer) throws IOException {
			// The type serializer is ignored, so doubles are written as bare numbers even when
			// default typing is active.
			serialize(value, gen, serializers);
		}

		@Override
		public void serialize(Double value, JsonGenerator gen, SerializerProvider serializers)
				throws IOException, JsonProcessingException {
			// NaN and infinities are written directly, because BigDecimal.valueOf rejects them
			// with NumberFormatException.
			if (value.isNaN() || value.isInfinite()) {
				gen.writeNumber(value.doubleValue());
				return;
			}
			
			BigDecimal decimal = BigDecimal.valueOf(value);
				
			if (decimal.scale() > decimalPrecision)
				gen.writeNumber(decimal.setScale(decimalPrecision, RoundingMode.HALF_UP).stripTrailingZeros());
			else
				gen.writeNumber(decimal);
		}
	}
	
	protected static class ColorSerializer extends StdSerializer<Color> {
		private static final long serialVersionUID = 1L;

		ColorSerializer() {
	        super(Color.class);
	    }
		
		@Override
		public void serializeWithType(Color value, JsonGenerator gen, SerializerProvider serializers,
				TypeSerializer typeSer) throws IOException {
			// Under default typing, the {"value": rgb} object is wrapped in the type prefix and
			// suffix. getRGB packs alpha, red, green and blue into one int.
			typeSer.writeTypePrefixForObject(value, gen);
			
			gen.writeFieldName("value");
			
			gen.writeNumber(value.getRGB());
			
			typeSer.writeTypeSuffixForObject(value, gen);
		}
		
		@Override
		public void serialize(Color value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
			gen.writeStartObject();
			
			gen.writeFieldName("value");
			
			gen.writeNumber(value.getRGB());
			
			gen.writeEndObject();
		}
	}
	
	/**
	 * Expects an integer "value" field, as ColorSerializer writes it. hasalpha is true so that the
	 * alpha byte in the packed int is restored.
	 */
	protected static class ColorDeserializer extends StdDeserializer<Color> {
		private static final long serialVersionUID = 1L;

	    ColorDeserializer() {
	        super(Color.class);
	    }

	    @Override
	    public Color deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
	        TreeNode root = p.getCodec().readTree(p);
	        
	        IntNode value = (IntNode) root.get("value");
	        
	        return new Color(value.asInt(), true);
	    }
	}

}
