/*
 * Lets callers read any implementor's id, Property list and tag map through one type.
 */
package com.dalmelix.simulation.core;

import com.dalmelix.simulation.editor.Property;

import java.util.List;
import java.util.Map;

public interface IPropertyComparable {
	String getId();
	
	List<Property> getProperties();
	
	Map<String, Object> getTags();
}
