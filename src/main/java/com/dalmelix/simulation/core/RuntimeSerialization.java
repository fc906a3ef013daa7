/*
 * Saves a simulation core's runtime to a pair of JSON files and restores it: one file holds the
 * transient entities in full, the other a CoreRuntimeState. On save, a customised writer turns
 * references into short forms: entities become their id, items are written in full once and
 * afterwards as index stubs, SDXP areas become their name, and the core becomes an empty object.
 * On load, the transient entities are read and added to the core first. Then a mapper whose
 * deserializer modifier maps each short form back onto the live object is used to read the state.
 * Unknown properties and unknown type ids are logged and skipped, or mapped to placeholder types.
 */
package com.dalmelix.simulation.core;

import com.fasterxml.jackson.annotation.JsonIgnoreType;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.PrettyPrinter;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.deser.ResolvableDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.TextNode;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.fasterxml.jackson.databind.ser.ResolvableSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.raltaro.wasoc.api.util.bytefield.ByteArrayFieldCreator;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.entities.sdxp.SdxpCsArea;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.entities.translog.ExampleOverheadComponent;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.RegexUtil;
import com.obtedor.socif.sdxp.base.SdxpBaseFunction;
import com.obtedor.socif.sdxp.cs.SdxpCsFunction;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuntimeSerialization {

	/**
	 * Both suffixes are appended to the same base filename, so one save writes two files and a
	 * restore needs both of them.
	 */
	public static final String CORE_RUNTIME_STATE = "-coreState.json";
	public static final String CORE_TRANSIENT_ENTITIES =  "-transientEntities.json";

	/**
	 * Returns the restored state, or null when either file cannot be opened or any read fails; the
	 * failure is logged through the core and is not rethrown.
	 */
	public static CoreRuntimeState restoreRuntimeState(String runtimeStateFilename, Core core) {
		long time1 = System.currentTimeMillis();
		// ItemDeserializer records each first-seen item index in this map, so it is emptied first;
		// otherwise stubs could resolve to items from an earlier load.
		core.getItemsIndexMap().clear();
		List<Entity> transientEntities = new ArrayList<>();
		CoreRuntimeState runtimeState = null;
		// Both streams open before core.reset() runs, so a missing file aborts the restore without
		// touching the current core.
		try (FileInputStream transientFile = new FileInputStream(runtimeStateFilename + CORE_TRANSIENT_ENTITIES);
		        FileInputStream coreFile = new FileInputStream(runtimeStateFilename + CORE_RUNTIME_STATE)) {
			core.reset();

			TypeReference<List<Entity>> entityListType = new TypeReference<List<Entity>>() { };
			// Transient entities are read with the plain mapper, not the reference-resolving one,
			// so they are built as complete objects rather than looked up by id.
			transientEntities = Serialization.getObjectMapperForDeserialization(false).readValue(transientFile, entityListType);
			core.setRunning(true);
			transientEntities.forEach(entity -> core.addEntity(entity));
			core.setRunning(false);

			// This mapper is created only after the transient entities are added.
			// RuntimeStateDeserializerModifier takes its id map from the core in its constructor,
			// so references to those entities can be resolved.
			runtimeState = getObjectMapperForDeserialization(core).readValue(coreFile, CoreRuntimeState.class);
		}
		catch (Exception e) {
			core.logError(core, "could not load the runtime state: " + e, e);
			return null;
		}

		if (runtimeState != null) {
			long time2 = System.currentTimeMillis();
			core.reset(runtimeState);
			// The item count is taken after the restore for the log message; the map is then
			// emptied so it does not keep the deserialized items until the next load.
			int items = core.getItemsIndexMap().size();
			core.getItemsIndexMap().clear();
			long time3 = System.currentTimeMillis();
			core.logInfo(core, "restored " + runtimeState.getEntityStates().size() + " entity runtime states (" + core.getTransientEntities().size()
			        + " transient, " + items + " items, " + runtimeState.getEvents().size()
			        + " events) from file " + runtimeStateFilename + CORE_RUNTIME_STATE + " took total "
			        + (time3 - time1) + " ms (" + (time2 - time1) + " ms deserialize, " + (time3 - time2) + " ms restore)") ;
		}
		return runtimeState;
	}

	/**
	 * Builds the snapshot first and then writes it, which the log reports as evaluate time and
	 * serialize time. Returns null after logging if a file cannot be created or a write fails.
	 */
	public static CoreRuntimeState saveRuntimeState(String runtimeStateFilename, Core core, String modelFilename) {
		long time1 = System.currentTimeMillis();
		CoreRuntimeState runtimeState = new CoreRuntimeState(core, modelFilename);
		// The item count is computed only for the log message.
		int items = core.getEntities().stream().mapToInt(entity -> entity.getItems().size()).sum();
		long time2 = System.currentTimeMillis();

		try (FileOutputStream transientFile = new FileOutputStream(runtimeStateFilename + CORE_TRANSIENT_ENTITIES);
		        FileOutputStream coreFile = new FileOutputStream(runtimeStateFilename + CORE_RUNTIME_STATE)) {
			// The state goes through the reference-shortening writer, while the transient entities
			// use the plain writer from Serialization, so they are stored in full and can be
			// re-added on restore.
			getObjectWriterForSerialization().writeValue(coreFile, runtimeState);
			Serialization.getObjectWriterForSerialization(2).writeValue(transientFile, core.getTransientEntities());
			long time3 = System.currentTimeMillis();
			core.logInfo(core, "exported " + runtimeState.getEntityStates().size() + " entity runtime states (" + core.getTransientEntities().size()
			        + " transient, " + items + " items, " + runtimeState.getEvents().size()
			        + " events) to file " + runtimeStateFilename + CORE_RUNTIME_STATE + " took total "
			        + (time3 - time1) + " ms (" + (time2 - time1) + " ms evaluate, " + (time3 - time2) + " ms serialize)") ;
		}
		catch (Exception e) {
			core.logError(core, "could not save the runtime state: " + e, e);
			return null;
		}

		return runtimeState;
	}

	/**
	 * Wraps the bean serializer of Item and of every Item subclass in ItemSerializer; other beans
	 * keep the serializer Jackson built.
	 */
	public static class RuntimeStateSerializerModifier extends BeanSerializerModifier {
		@Override
		public JsonSerializer<?> modifySerializer(SerializationConfig config, BeanDescription beanDesc, JsonSerializer<?> serializer) {
			if (Item.class.isAssignableFrom(beanDesc.getBeanClass()))
				return new ItemSerializer(serializer, beanDesc.getBeanClass());
			return super.modifySerializer(config, beanDesc, serializer);
		}
	}

	/**
	 * Registers each SDXP base and CS function's telegram class under the enum constant's name as
	 * its type id. The writer and the load mapper both call this, so polymorphic telegrams are
	 * written and read back by the same name.
	 */
	protected static void registerSdxpTelegramTypes(ObjectMapper objectMapper) {
		List<NamedType> namedTypes = new ArrayList<>();
		for (SdxpBaseFunction baseFunction : SdxpBaseFunction.values()) {
			namedTypes.add(new NamedType(baseFunction.getTelegramClass(), baseFunction.name()));
		}
		for (SdxpCsFunction csFunction : SdxpCsFunction.values()) {
			namedTypes.add(new NamedType(csFunction.getTelegramClass(), csFunction.name()));
		}
		objectMapper.registerSubtypes(namedTypes.toArray(new NamedType[0]));
	}

	/**
	 * A new mapper is built on each call, so the serializers it creates, including the indexes
	 * ItemSerializer has already written, start empty for each writer obtained here.
	 */
	public static ObjectWriter getObjectWriterForSerialization() throws ReflectiveOperationException {
		ObjectMapper om = Serialization.getObjectMapperForSerialization(3);
		registerSdxpTelegramTypes(om);
		// Null-valued properties are left out of the state file.
		om.setSerializationInclusion(JsonInclude.Include.NON_NULL);

		// Entities are written as {"id": ...}, entity and item map keys as the entity id and the
		// item index, SDXP areas as {"areaName": ...} and the core as an empty object. Each form
		// has a matching reader in RuntimeStateDeserializerModifier or CoreDeserializer.
		SimpleModule module = new SimpleModule("more Special Serializers");
		module.addSerializer(Entity.class, new EntityAsIdSerializer());
		module.addKeySerializer(Entity.class, new EntityAsIdKeySerializer());
		module.addKeySerializer(Item.class, new ItemAsIndexKeySerializer());
		module.addSerializer(SdxpCsArea.class, new SdxpCsAreaAsAreaNameSerializer());
		module.addSerializer(Core.class, new CoreAsEmptySerializer());
		module.setSerializerModifier(new RuntimeStateSerializerModifier());
		om.registerModule(module);
		// The mix-in carries @JsonIgnoreType, so any property whose type is ByteArrayFieldCreator
		// is skipped when writing.
		om.addMixIn(ByteArrayFieldCreator.class, MixInForIgnoreType.class);

		// Objects are indented with a single space per level and a newline between entries.
		PrettyPrinter printer = new DefaultPrettyPrinter().withObjectIndenter(new DefaultIndenter(" ", "\n"));
		return om.writer(printer);
	}

	/**
	 * The returned mapper resolves entity references against the entities the core holds when this
	 * method runs; entities added later are not found.
	 */
	public static ObjectMapper getObjectMapperForDeserialization(Core core) throws ReflectiveOperationException {
		ObjectMapper om = Serialization.getObjectMapperForDeserialization(false);
		registerSdxpTelegramTypes(om);

		SimpleModule module = new SimpleModule("More Special Deserializers");
		module.setDeserializerModifier(new RuntimeStateDeserializerModifier(core));
		om.registerModule(module);
		om.addHandler(new DeserializationProblemHandler() {
			@Override
			public boolean handleUnknownProperty(DeserializationContext ctxt, JsonParser p, JsonDeserializer<?> deserializer,
			        Object beanOrClass, String propertyName) throws IOException {
				// A NoSuchEntity placeholder soaks up every property of an unknown entity, so
				// warnings are only logged for real beans. skipChildren skips the value and any
				// nested object or array, and returning true tells Jackson the property is
				// handled.
				if (!(beanOrClass instanceof NoSuchEntity)) {
					String message = "ignore unknown property: " + beanOrClass.toString() + "." + propertyName;
					getLogger().warn("           0 - Core: load: " + message);
				}
				p.skipChildren();
				return true;
			}

			// Only the text after the last dot is used as the key; for example "a.b.Conveyor"
			// looks up "Conveyor" in the editor's registered entities. Without a current editor it
			// returns null.
			private Class getRegisteredEntityClass(String subTypeId) {
				if (Editor.getCurrentInstance() != null) {
					int dot = subTypeId.lastIndexOf(".");
					String className = dot < 0 ? subTypeId : subTypeId.substring(dot + 1);
					return Editor.getCurrentInstance().getRegisteredEntities().get(className);
				}
				return null;
			}

			@Override
			public JavaType handleUnknownTypeId(DeserializationContext ctxt, JavaType baseType, String subTypeId, TypeIdResolver idResolver,
			        String failureMsg) {
				// An unknown overhead component subtype is replaced by ExampleOverheadComponent.
				// The message is also appended to Core.loadMessages, so it appears in the load
				// report as well as the log.
				if (baseType.isTypeOrSubTypeOf(AbstractOverheadComponent.class)) {
					String message = "ignore unknown overhead component type: " + subTypeId;
					Core.loadMessages.append(message).append("\n");
					getLogger().warn("           0 - Core: load: " + message);
					return TypeFactory.defaultInstance().constructType(ExampleOverheadComponent.class);
				}
				else if (baseType.isTypeOrSubTypeOf(Entity.class) || Object.class.equals(baseType.getRawClass())) {
					Class entityClass = getRegisteredEntityClass(subTypeId);
					if (entityClass != null)
						return TypeFactory.defaultInstance().constructType(entityClass);
					else {
						String message = "ignore unknown Entity type: " + subTypeId;
						getLogger().warn("           0 - Core: load: " + message);
						return TypeFactory.defaultInstance().constructType(NoSuchEntity.class);
					}
				}
				// For other base types null is returned, so Jackson applies its default handling
				// of an unknown type id.
				return null;
			}
		});
		return om;
	}

	/**
	 * Writes an area only by name, as {"areaName": name}; the typed form puts the same field
	 * between the type prefix and suffix, so polymorphic values keep their type id.
	 */
	public static class SdxpCsAreaAsAreaNameSerializer extends StdSerializer<SdxpCsArea> {
		private static final long serialVersionUID = 1L;

		public SdxpCsAreaAsAreaNameSerializer() {
			super(SdxpCsArea.class);
		}

		@Override
		public void serializeWithType(SdxpCsArea value, JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer) throws IOException {
			typeSer.writeTypePrefixForObject(value, gen);
			gen.writeFieldName("areaName");
			gen.writeString(value.getAreaName());
			typeSer.writeTypeSuffixForObject(value, gen);
		}

		@Override
		public void serialize(SdxpCsArea value, JsonGenerator gen, SerializerProvider provider) throws IOException {
			gen.writeStartObject();
			gen.writeFieldName("areaName");
			gen.writeString(value.getAreaName());
			gen.writeEndObject();
		}
	}

	/**
	 * The typed form writes lastUpdateTitle and the untyped form writes {}; CoreDeserializer
	 * discards either on load and returns the live core.
	 */
	public static class CoreAsEmptySerializer extends StdSerializer<Core> {
		private static final long serialVersionUID = 1L;

		public CoreAsEmptySerializer() {
			super(Core.class);
		}

		@Override
		public void serializeWithType(Core value, JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer) throws IOException {
			typeSer.writeTypePrefixForObject(value, gen);
			gen.writeFieldName("lastUpdateTitle");
			gen.writeString(value.getLastUpdateTitle());
			typeSer.writeTypeSuffixForObject(value, gen);
		}

		@Override
		public void serialize(Core value, JsonGenerator gen, SerializerProvider provider) throws IOException {
			gen.writeStartObject();
			gen.writeEndObject();
		}
	}

	/**
	 * Writes each entity reference as {"id": id}, with the type id around it in the typed form;
	 * EntityAsIdDeserializer reads the "id" field back.
	 */
	public static class EntityAsIdSerializer extends StdSerializer<Entity> {
		private static final long serialVersionUID = 1L;

		public EntityAsIdSerializer() {
			super(Entity.class);
		}

		@Override
		public void serializeWithType(Entity value, JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer) throws IOException {
			typeSer.writeTypePrefixForObject(value, gen);
			gen.writeFieldName("id");
			gen.writeString(value.getId());
			typeSer.writeTypeSuffixForObject(value, gen);
		}

		@Override
		public void serialize(Entity value, JsonGenerator gen, SerializerProvider provider) throws IOException {
			gen.writeStartObject();
			gen.writeFieldName("id");
			gen.writeString(value.getId());
			gen.writeEndObject();
		}
	}

	/**
	 * Used for map keys, so an Entity key becomes its id string.
	 */
	public static class EntityAsIdKeySerializer extends StdSerializer<Entity> {
		private static final long serialVersionUID = 1L;

		public EntityAsIdKeySerializer() {
			super(Entity.class);
		}

		@Override
		public void serialize(Entity value, JsonGenerator gen, SerializerProvider provider) throws IOException {
			gen.writeFieldName(value.getId());
		}
	}

	/**
	 * Map keys of type Item become the index in decimal text, for example index 42 gives the key
	 * "42".
	 */
	public static class ItemAsIndexKeySerializer extends StdSerializer<Item> {
		private static final long serialVersionUID = 1L;

		public ItemAsIndexKeySerializer() {
			super(Item.class);
		}

		@Override
		public void serialize(Item value, JsonGenerator gen, SerializerProvider provider) throws IOException {
			gen.writeFieldName(String.valueOf(value.getIndex()));
		}
	}

	/**
	 * Writes an item in full the first time its index is seen and afterwards only as {"index": n}.
	 * Writing and reading follow the same document order, so ItemDeserializer meets the full form
	 * before any stub with that index.
	 */
	public static class ItemSerializer<T extends Item> extends StdSerializer<T> implements ResolvableSerializer {
		private static final long serialVersionUID = 1L;

		private final JsonSerializer<T> defaultSerializer;
		/**
		 * Indexes this instance has already written in full.
		 */
		private final Set<Long> alreadySerialized;

		public ItemSerializer(JsonSerializer<T> defaultSerializer, Class<T> clazz) {
			super(clazz);
			this.defaultSerializer = defaultSerializer;
			alreadySerialized = new HashSet<>();
		}

		@Override
		public void serializeWithType(T value, JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer) throws IOException {
			if (alreadySerialized.contains(value.getIndex())) {
				typeSer.writeTypePrefixForObject(value, gen);
				gen.writeFieldName("index");
				gen.writeNumber(value.getIndex());
				typeSer.writeTypeSuffixForObject(value, gen);
			}
			else {
				defaultSerializer.serializeWithType(value, gen, serializers, typeSer);
				alreadySerialized.add(value.getIndex());
			}
		}

		@Override
		public void serialize(T value, JsonGenerator gen, SerializerProvider provider) throws IOException {
			if (alreadySerialized.contains(value.getIndex())) {
				gen.writeStartObject();
				gen.writeFieldName("index");
				gen.writeNumber(value.getIndex());
				gen.writeEndObject();
			}
			else {
				defaultSerializer.serialize(value, gen, provider);
				alreadySerialized.add(value.getIndex());
			}
		}

		/**
		 * Delegates resolution so the wrapped bean serializer can set up its property serializers
		 * before use.
		 */
		@Override
		public void resolve(SerializerProvider provider) throws JsonMappingException {
			((ResolvableSerializer) defaultSerializer).resolve(provider);
		}
	}

	/**
	 * Reads and discards the serialized core, so every reference to a Core in the state ends up
	 * pointing at the instance being restored.
	 */
	public static class CoreDeserializer extends StdDeserializer<Core> implements ResolvableDeserializer {
		private static final long serialVersionUID = 1L;

		private final JsonDeserializer<?> defaultDeserializer;
		private final Core core;

		public CoreDeserializer(JsonDeserializer<?> defaultDeserializer, Class<?> clazz, Core core) {
			super(clazz);
			this.defaultDeserializer = defaultDeserializer;
			this.core = core;
		}

		@Override
		public Core deserialize(JsonParser parser, DeserializationContext context) throws IOException {
			// consume the serialized core and return the existing instance
			parser.getCodec().readTree(parser);
			return core;
		}

		@Override
		public void resolve(DeserializationContext ctxt) throws JsonMappingException {
			if (defaultDeserializer instanceof ResolvableDeserializer) {
				((ResolvableDeserializer) defaultDeserializer).resolve(ctxt);
			}
		}
	}

	/**
	 * Reads the object tree and looks up its "id" in the map. For example {"id":"c1"} returns
	 * entityIdMap.get("c1"); an empty or unknown id returns null and logs a warning.
	 */
	public static class EntityAsIdDeserializer<T extends Entity> extends StdDeserializer<T> implements ResolvableDeserializer {
		private static final long serialVersionUID = 1L;
		private final JsonDeserializer<?> defaultDeserializer;
		private final Map<String, Entity> entityIdMap;
		private final Core core;

		public EntityAsIdDeserializer(JsonDeserializer<?> defaultDeserializer, Class<?> clazz, Map<String, Entity> entityIdMap, Core core) {
			super(clazz);
			this.defaultDeserializer = defaultDeserializer;
			this.entityIdMap = entityIdMap;
			this.core = core;
		}

		@SuppressWarnings("unchecked")
		@Override
		public T deserialize(JsonParser parser, DeserializationContext context) throws IOException {
			TextNode value = (TextNode) parser.getCodec().readTree(parser).get("id");
			String id = value.asText();
			T result = StringUtils.isEmpty(id) ? null : (T) entityIdMap.get(id);
			if (result == null)
				core.logWarn(core, "could not deserialize reference to entity " + id + ": no such entity found!");
			return result;
		}

		@Override
		public void resolve(DeserializationContext ctxt) throws JsonMappingException {
			if (defaultDeserializer instanceof ResolvableDeserializer) {
				((ResolvableDeserializer) defaultDeserializer).resolve(ctxt);
			}
		}
	}

	/**
	 * Resolves an area by name through core.getSdxpCsArea; when no area has that name it returns
	 * null and logs a warning.
	 */
	public static class SdxpCsAreaAsAreaNameDeserializer extends StdDeserializer<SdxpCsArea> implements ResolvableDeserializer {
		private static final long serialVersionUID = 1L;

		private final JsonDeserializer<?> defaultDeserializer;
		private final Core core;

		public SdxpCsAreaAsAreaNameDeserializer(JsonDeserializer<?> defaultDeserializer, Class<?> clazz, Core core) {
			super(clazz);
			this.defaultDeserializer = defaultDeserializer;
			this.core = core;
		}

		@Override
		public SdxpCsArea deserialize(JsonParser parser, DeserializationContext context) throws IOException {
			TextNode value = (TextNode) parser.getCodec().readTree(parser).get("areaName");
			String areaName = value.asText();
			SdxpCsArea result = core.getSdxpCsArea(areaName);
			if (result == null)
				core.logWarn(core, "could not deserialize reference to SdxpCsArea " + areaName + ": no such area found!");
			return result;
		}

		@Override
		public void resolve(DeserializationContext ctxt) throws JsonMappingException {
			if (defaultDeserializer instanceof ResolvableDeserializer) {
				((ResolvableDeserializer) defaultDeserializer).resolve(ctxt);
			}
		}
	}

	/**
	 * Builds each item with the default deserializer and then keeps one instance per index in the
	 * core's shared map. For example, after the full item 7 is stored, a later {"index":7} stub is
	 * built as a new object, discarded, and the stored item 7 is returned.
	 */
	public static class ItemDeserializer<T extends Item> extends StdDeserializer<T> implements ResolvableDeserializer {
		private static final long serialVersionUID = 1L;

		private final JsonDeserializer<?> defaultDeserializer;
		private final Map<Long, Item> items;

		public ItemDeserializer(JsonDeserializer<?> defaultDeserializer, Class<?> clazz, Map<Long, Item> items) {
			super(clazz);
			this.defaultDeserializer = defaultDeserializer;
			this.items = items;
		}

		@SuppressWarnings("unchecked")
		@Override
		public T deserializeWithType(JsonParser p, DeserializationContext ctxt, TypeDeserializer typeDeserializer) throws IOException {
			return trackAndRemoveDuplicate((T) super.deserializeWithType(p, ctxt, typeDeserializer));
		}

		@SuppressWarnings("unchecked")
		@Override
		public T deserialize(JsonParser parser, DeserializationContext context) throws IOException {
			return trackAndRemoveDuplicate((T) defaultDeserializer.deserialize(parser, context));
		}

		/**
		 * The first object seen for an index wins; later objects with that index, full or stub,
		 * are replaced by it.
		 */
		private T trackAndRemoveDuplicate(T newItem) {
			Item original = items.get(newItem.getIndex());
			if (original == null) {
				items.put(newItem.getIndex(), newItem);
				return newItem;
			}
			else {
				return (T) original;
			}
		}

		@Override
		public void resolve(DeserializationContext ctxt) throws JsonMappingException {
			if (defaultDeserializer instanceof ResolvableDeserializer) {
				((ResolvableDeserializer) defaultDeserializer).resolve(ctxt);
			}
		}
	}

	/**
	 * Entity is checked before Item, so an Entity subclass is always read as an id reference.
	 * SdxpCsArea and Core match only the exact class, so their subclasses keep the default
	 * deserializer.
	 */
	public static class RuntimeStateDeserializerModifier extends BeanDeserializerModifier {
		private final Core core;
		private final Map<String, Entity> entityIdMap;

		public RuntimeStateDeserializerModifier(Core core) {
			this.core = core;
			// The id map is built once here from the core's state at construction time.
			this.entityIdMap = CoreUtils.idMap(core);
		}

		@Override
		public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
			if (Entity.class.isAssignableFrom(beanDesc.getBeanClass()))
			    return new EntityAsIdDeserializer<>(deserializer, beanDesc.getBeanClass(), entityIdMap, core);
			if (Item.class.isAssignableFrom(beanDesc.getBeanClass()))
				return new ItemDeserializer(deserializer, beanDesc.getBeanClass(), core.getItemsIndexMap());
			if (SdxpCsArea.class == beanDesc.getBeanClass())
			    return new SdxpCsAreaAsAreaNameDeserializer(deserializer, beanDesc.getBeanClass(), core);
			if (Core.class == beanDesc.getBeanClass())
			    return new CoreDeserializer(deserializer, beanDesc.getBeanClass(), core);
			return deserializer;
		}
	}

	/**
	 * Parses text starting with "MultiKey[" into a two-int MultiKey; any other text returns null.
	 */
	public static class MultiKeyIntInt {
 	    public static MultiKey valueOf(String string) {
 	    	if (string.startsWith("MultiKey[")) {
	    	    // The first number is the text between "MultiKey[" and the first comma, for
	    	    // example "MultiKey[3" gives 3.
	    	    int firstIndex = Integer.parseInt(string.split(",")[0].substring("MultiKey[".length()));
	    	    // The second number is the second part after splitting on RegexUtil.commaSpace,
	    	    // cut at the first ']'.
	    	    int secondIndex = Integer.parseInt(RegexUtil.commaSpace.split(string)[1].split("]")[0]);
	    	    return new MultiKey(firstIndex, secondIndex);
 	    	}
 	    	return null;
 	    }
	}

	@JsonIgnoreType
	public static class MixInForIgnoreType { }

	private static Logger getLogger() {
		return LoggerFactory.getLogger(Core.LOGGER_ANTSIM);
	}
}
