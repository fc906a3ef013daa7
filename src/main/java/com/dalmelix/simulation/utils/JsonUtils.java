/*
 * Holds one shared Jackson writer and three readers, all built once from a single ObjectMapper in
 * the static block. Callers reuse these instead of creating mappers, and toJsonString turns any
 * object into text without throwing.
 */
package com.dalmelix.simulation.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonUtils {

	private static final ObjectWriter simpleWriter;
	private static final ObjectReader simpleReader;
	private static final ObjectReader simpleListReader;
	private static final ObjectReader simpleMapReader;

	static {
		ObjectMapper om = new ObjectMapper();
		simpleWriter = om.writer();
		simpleReader = om.reader();
		// Reads a JSON array into an ArrayList of strings.
		simpleListReader = om.reader().forType(new TypeReference<ArrayList<String>>() {
		});
		// Reads a JSON object into a HashMap with string keys and string values.
		simpleMapReader = om.reader().forType(new TypeReference<HashMap<String, String>>() {
		});
	}

	public static ObjectWriter getSimpleWriter() {
		return simpleWriter;
	}

	public static ObjectReader getSimpleReader() {
		return simpleReader;
	}

	public static ObjectReader getSimpleListReader() {
		return simpleListReader;
	}

	public static ObjectReader getSimpleMapReader() {
		return simpleMapReader;
	}

	public static String toJsonString(Object object) {
		if (object == null) {
			// Returns the JSON literal null rather than throwing.
			return "null";
		}
		try {
			return getSimpleWriter().writeValueAsString(object);
		} catch (JsonProcessingException e) {
			// Serialization failures yield a plain message built from the object's toString, which
			// is not valid JSON.
			return "unable to JSON serialize: " + object;
		}
	}

}
