/*
 * Jackson property filter that leaves a field out of the JSON when a boolean method named in its
 * annotation says so. A PropertyJsonFilter annotation is checked first, and only when it is absent
 * is EmbeddedProperties used. filterIf omits the field when its method returns true, serializeIf
 * omits it when its method returns false, and in every other case the field goes to the default
 * writer.
 */
package com.dalmelix.simulation.core;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.PropertyWriter;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.dalmelix.simulation.editor.TriState;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.PropertyJsonFilter;

public class EntityFilter extends SimpleBeanPropertyFilter {

	public static final String NAME = "EntityFilter";

	@Override
	public void serializeAsField(Object pojo, JsonGenerator jgen, SerializerProvider provider, PropertyWriter writer)
			throws Exception {

		PropertyJsonFilter jsonFilter = writer.getMember().getAnnotation(PropertyJsonFilter.class);
		// PropertyJsonFilter takes precedence: when it is present, an EmbeddedProperties
		// annotation on the same member is never looked at.
		if(jsonFilter != null) {
			if(TriState.YES.equals(evaluate(pojo, jsonFilter.filterIf()))) {
				writer.serializeAsOmittedField(pojo, jgen, provider);
				return;				
			} else if(TriState.NO.equals(evaluate(pojo, jsonFilter.serializeIf()))) {
				writer.serializeAsOmittedField(pojo, jgen, provider);
				return;				
			}
		} else {
			EmbeddedProperties annotation = writer.getMember().getAnnotation(EmbeddedProperties.class);
			if(annotation != null) {
				if(TriState.YES.equals(evaluate(pojo, annotation.filterIf()))) {
					writer.serializeAsOmittedField(pojo, jgen, provider);
					return;				
				} else if(TriState.NO.equals(evaluate(pojo, annotation.serializeIf()))) {
					writer.serializeAsOmittedField(pojo, jgen, provider);
					return;				
				}
			}
		}
		
		// Reached when neither rule fired, including when both methods gave UNSET.
		super.serializeAsField(pojo, jgen, provider, writer);
	}

	/**
	 * Looks up a public no-argument method by name via getMethod and calls it on pojo; an empty
	 * name, a missing method, a non-Boolean result or any thrown exception gives UNSET, which
	 * leaves the field serialized.
	 */
	private TriState evaluate(Object pojo, String method) {
		if(method.isEmpty()) {
			return TriState.UNSET;
		}
		try {
			return TriState.valueOfBoolean((Boolean) pojo.getClass().getMethod(method).invoke(pojo)); 
		} catch (Exception e) {
			return TriState.UNSET;
		}
	}
}
