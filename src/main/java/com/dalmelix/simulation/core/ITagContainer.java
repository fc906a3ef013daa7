/*
 * Keeps per-object runtime values in the map from getTags(), with typed accessors and JSON helpers
 * over it. Typed getters return a value only when it has exactly the boxed type requested, and
 * otherwise false, 0 or "". Setters report whether a non-null value was replaced. Lists and maps
 * are stored as JSON strings through JsonUtils. Failures are logged via getCore(), and parse
 * failures yield null.
 */
package com.dalmelix.simulation.core;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.dalmelix.simulation.utils.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// runtime properties for any element
// values are not automatically saved/restored
public interface ITagContainer {

	String getId();
	Core getCore();

	// --- Tags ---

	Map<String, Object> getTags();

	default boolean hasTag(String key) {
		return this.getTags().containsKey(key);
	}

	default Object getTag(String key) {
		return this.getTags().get(key);
	}

	// returns true if an old value was overwritten
	default boolean setTag(String key, Object value) {
		final Object oldval = this.getTags().put(key, value);
		// A key that was mapped to null also reports false, since put returns the old null.
		return oldval != null;
	}

	// returns true if an old value was removed
	default boolean delTag(String key) {
		final Object oldval = this.getTags().remove(key);
		return oldval != null;
	}

	default boolean getBooleanTag(String key) {
		final Object value = this.getTag(key);
		return value instanceof Boolean? (boolean)value : false;
	}

	default boolean setBooleanTag(String key, boolean value) {
		return this.setTag(key, value);
	}

	default int getIntegerTag(String key) {
		final Object value = this.getTag(key);
		// Exact type match: a Long stored under the key reads as 0 here rather than its value.
		return value instanceof Integer? (int)value : 0;
	}

	default boolean setIntegerTag(String key, int value) {
		return this.setTag(key, value);
	}

	default long getLongTag(String key) {
		final Object value = this.getTag(key);
		return value instanceof Long? (long)value : 0;
	}

	default boolean setLongTag(String key, long value) {
		return this.setTag(key, value);
	}

	default float getFloatTag(String key) {
		final Object value = this.getTag(key);
		return value instanceof Float? (float)value : 0;
	}

	default boolean setFloatTag(String key, float value) {
		return this.setTag(key, value);
	}

	default double getDoubleTag(String key) {
		final Object value = this.getTag(key);
		return value instanceof Double? (double)value : 0;
	}

	default boolean setDoubleTag(String key, double value) {
		return this.setTag(key, value);
	}

	default String getStringTag(String key) {
		final Object value = this.getTag(key);
		return value instanceof String? (String)value : "";
	}

	default boolean setStringTag(String key, String value) {
		return this.setTag(key, value);
	}

	default Map<String,String> getJsonMapTag(String key) {
		final String str = this.getStringTag(key);
		// A missing tag, a non-string tag and an empty string all read as null, not as an empty
		// map.
		if (str.isEmpty()) {
			return null;
		}
		try {
			final ObjectReader reader = JsonUtils.getSimpleMapReader();
			return reader.readValue(str);
		} catch (IOException e) {
			// The parse failure is logged and swallowed, so callers see the same null as for an
			// absent tag.
			this.getCore().logWarn(this, "could not deserialize JSON map tag " + key + ": " + str);
			return null;
		}
	}

	default void setJsonMapTag(String key, Map<String,String> map) {
		// Empty collections are never stored; removing the tag makes the getter return null, as
		// for an absent tag.
		if (map == null || map.isEmpty()) {
			this.delTag(key);
		} else {
			try {
				final ObjectWriter writer = JsonUtils.getSimpleWriter();
				setStringTag(key, writer.writeValueAsString(map));
			} catch (JsonProcessingException e) {
				this.getCore().logWarn(this, "could not serialize JSON map tag " + key + ": " + map);
			}
		}
	}

	default List<String> getJsonListTag(String key) {
		final String str = this.getStringTag(key);
		if (str.isEmpty()) {
			return null;
		}
		try {
			final ObjectReader reader = JsonUtils.getSimpleListReader();
			return reader.readValue(str);
		} catch (IOException e) {
			this.getCore().logWarn(this, "could not deserialize JSON list tag " + key + ": " + str);
			return null;
		}
	}

	default void setJsonListTag(String key, List<String> list) {
		if (list == null || list.isEmpty()) {
			this.delTag(key);
		} else {
			try {
				final ObjectWriter writer = JsonUtils.getSimpleWriter();
				setStringTag(key, writer.writeValueAsString(list));
			} catch (JsonProcessingException e) {
				this.getCore().logWarn(this, "could not serialize JSON list tag " + key + ": " + list);
			}
		}
	}

	default void addToJsonListTagWithDuplicateCheck(String key, String value) {
		// For example, if the tag holds ["a"], adding "b" stores ["a","b"], and adding "a" again
		// rewrites ["a"] unchanged. An unparsable tag reads as null and is replaced by a new
		// one-element list.
		List<String> list = this.getJsonListTag(key);
		if (list == null) {
			list = new ArrayList<String>();
			list.add(value);
		} else if (!list.contains(value)) {
			list.add(value);
		}
		this.setJsonListTag(key, list);
	}

 }
