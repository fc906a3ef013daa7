/*
 * Gives any object an editable list of typed, keyed Property objects. Implementors supply only
 * getProperties(), and every other method reads or rewrites that same list. Setters replace any
 * entry with the same key by a newly built property of the requested type, appended at the end.
 * Typed getters cast the found value and fall back to a default (false, 0, "", UNSET or null) when
 * an exception occurs, including for a missing key. An empty list is filled through
 * PropertyEvaluator in prepareProperties(); acceptProperties() passes edited values back through
 * it and then empties the list again, so prepareProperties() must run before reading after an
 * edit.
 */
package com.dalmelix.simulation.core;

import com.dalmelix.simulation.editor.BooleanProperty;
import com.dalmelix.simulation.editor.ColorProperty;
import com.dalmelix.simulation.editor.DoubleProperty;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.FloatProperty;
import com.dalmelix.simulation.editor.GroovyCodeProperty;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.editor.ListProperty;
import com.dalmelix.simulation.editor.LongProperty;
import com.dalmelix.simulation.editor.PatternProperty;
import com.dalmelix.simulation.editor.PojoListProperty;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.editor.PropertyTable;
import com.dalmelix.simulation.editor.StringProperty;
import com.dalmelix.simulation.editor.TriState;
import com.dalmelix.simulation.editor.TriStateProperty;
import com.dalmelix.simulation.properties.PropertyEvaluator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface IPropertyContainer {

	// ---------------------------
	// Helper
	// ---------------------------

	default Core getCore() {
		// Prefers the core of the open editor, then the one Serialization loaded last, and gives
		// null when neither exists, so prepareProperties() can hand a null core to the evaluator.
		if (Editor.getCurrentInstance() != null) {
			return Editor.getCurrentInstance().getCore();
		}
		if (Serialization.getLastLoadedCore() != null) {
			return Serialization.getLastLoadedCore();
		}
		return null;
	}

	// ---------------------------
	// Property list
	// ---------------------------

	// This is the only interface method that has to be implemented. The rest are convenience functions.

	List<Property> getProperties();

	/**
	 * Defaults to exactly the list getProperties() returns.
	 */
	default List<Property> getAllProperties(){
		return this.getProperties();
	}
 	default List<Property> prepareProperties() {
		return this.prepareProperties(this.getCore());
	}

	// generate/evaluate if necessary (in the simplest case this is just a direct getProperties())
	default List<Property> prepareProperties(Core core) {
		// check if the property list already exists
		// if not, fill it as defined in the class
		List<Property> props = this.getProperties();
		// An empty list counts as not yet built, while a non-empty one is returned without
		// re-evaluation. The result reflects what the evaluator added only if getProperties()
		// returns the same list instance each time.
		if (props.isEmpty()) {
			PropertyEvaluator.onAttributesChanged(this, core);
		}
		return props;
	}
	default List<Property> prepareAllProperties(){
		return this.prepareProperties();
	}

	// Check if this container accepts a new value for a property of given key
	// return null if yes, an error message text if not
	default String onCheckProperty(String key, String value) {
		// The default accepts every value; an override returns the message text to reject one.
		return null;
	}

	// Tell this container that properties may have been modified
	// Copies back the list from PropertyTab and clears it
	default void acceptProperties(PropertyTable propertyTab){
		// The table's list is copied first, so clearing the container's list below cannot empty
		// the source, even when both are the same instance.
		ArrayList<Property> list = new ArrayList<Property>(propertyTab.getProperties());
		List<Property> props = this.getProperties();
		props.clear();
		props.addAll(list);
		// The evaluator runs while the list holds the edited properties; clearing afterwards
		// forces the next prepareProperties() to rebuild from the object's attributes.
		PropertyEvaluator.onPropertiesChanged(this, this.getCore());
		props.clear(); // Properties will be rebuilt in the next prepareProperties
	}

	// ---------------------------
	// Property handling
	// ---------------------------

	default Property getProperty(String key) {
		// Linear scan that returns the first entry whose key equals the given one, or null when
		// nothing matches.
		for (Property prop : this.getProperties()) {
			if (prop.getKey().equals(key)) {
				return prop;
			}
		}
		return null;
	}

	default String getPropertyValueForKey(String key) {
		final Property prop = this.getProperty(key);
		// Uses the property's toString() rather than getValue(), so the text form depends on each
		// Property class. The result is null when the key is absent.
		return prop == null? null : prop.toString();
	}

	// Create an empty generated list property (to be filled by the caller)
	default <T> PojoListProperty<T> createPojoListProperty(Class<T> valueClass) {
		return new PojoListProperty<T>(valueClass);
	}

	default boolean getBooleanProperty(String key) {
		try {
			// A missing key (NullPointerException), a non-Boolean value (ClassCastException) and a
			// null value (unboxing) are all caught and read as false.
			return (boolean)(Boolean)this.getProperty(key).getValue();
		} catch (Exception ex) {
			return false;
		}
	}

	default TriState getTriStateProperty(String key) {
		try {
			// A missing key or a wrong type yields UNSET, but a property whose value is null
			// returns null, because casting null throws nothing.
			return (TriState)this.getProperty(key).getValue();
		} catch (Exception ex) {
			return TriState.UNSET;
		}
	}

	default ColorProperty getColorProperty(String key) {
		try {
			// Returns the property object itself, not its value. A missing key gives null through
			// the cast of null, and a non-color property under that key gives null through the
			// caught ClassCastException.
			return (ColorProperty)this.getProperty(key);
		} catch (Exception ex) {
			return null;
		}
	}

	default int getIntegerProperty(String key) {
		try {
			// Only an Integer value unboxes here; a Long stored under the key throws
			// ClassCastException and reads as 0.
			return (Integer)this.getProperty(key).getValue();
		} catch (Exception ex) {
			return 0;
		}
	}

	default long getLongProperty(String key) {
		try {
			return (Long)this.getProperty(key).getValue();
		} catch (Exception ex) {
			return 0;
		}
	}

	default double getFloatProperty(String key) {
		try {
			// The value must be a Float, which is widened to double, so 0.1f comes back as
			// 0.10000000149011612. A Double stored under the key reads as 0.
			return (double)(Float)this.getProperty(key).getValue();
		} catch (Exception ex) {
			return 0;
		}
	}

	default double getDoubleProperty(String key) {
		try {
			return (Double)this.getProperty(key).getValue();
		} catch (Exception ex) {
			return 0;
		}
	}

	default String getStringProperty(String key) {
		try {
			// A missing key or a non-String value gives "", but a property holding null returns
			// null.
			return (String)this.getProperty(key).getValue();
		} catch (Exception ex) {
			return "";
		}
	}

	default <E> List<E> getListProperty(String key, Class<E> elementClass) {
		try {
			// Unchecked cast: elementClass is not used and element types are not checked here. A
			// missing key reaches getList() on null, and the caught exception gives null.
			ListProperty<E> prop = (ListProperty<E>)this.getProperty(key);
			return prop.getList();
		} catch (Exception ex) {
			return null;
		}
	}

	default void setBooleanProperty(String key, boolean value) {
		this.setBooleanProperty(key, value, null);
	}

	default void setIntegerProperty(String key, int value) {
		// Passes the full int range with no category.
		this.setIntegerProperty(key, value, Integer.MIN_VALUE, Integer.MAX_VALUE, null);
	}

	default void setLongProperty(String key, long value) {
		this.setLongProperty(key, value, Long.MIN_VALUE, Long.MAX_VALUE, null);
	}

	default void setFloatProperty(String key, float value) {
		// -Float.MAX_VALUE is the lowest finite float; Float.MIN_VALUE would be the smallest
		// positive value, not a lower bound.
		this.setFloatProperty(key, value, -Float.MAX_VALUE, Float.MAX_VALUE, null);
	}

	default void setDoubleProperty(String key, double value) {
		// Double bounds are the infinities, unlike the finite float bounds, so this range is
		// unbounded.
		this.setDoubleProperty(key, value, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, null);
	}

	default void setStringProperty(String key, String value) {
		this.setStringProperty(key, value, null, null);
	}

	default void setIntegerProperty(String key, int value, String cat) {
		this.setIntegerProperty(key, value, Integer.MIN_VALUE, Integer.MAX_VALUE, cat);
	}

	default void setLongProperty(String key, long value, String cat) {
		this.setLongProperty(key, value, Long.MIN_VALUE, Long.MAX_VALUE, cat);
	}

	default void setFloatProperty(String key, float value, String cat) {
		this.setFloatProperty(key, value, -Float.MAX_VALUE, Float.MAX_VALUE, cat);
	}

	default void setDoubleProperty(String key, double value, String cat) {
		this.setDoubleProperty(key, value, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, cat);
	}

	default void setStringProperty(String key, String value, String cat) {
		this.setStringProperty(key, value, null, cat);
	}

	/**
	 * A call such as setIntegerProperty(key, v, 5) resolves here and sets only a minimum; the
	 * maximum stays Integer.MAX_VALUE.
	 */
	default void setIntegerProperty(String key, int value, int min) {
		this.setIntegerProperty(key, value, min, Integer.MAX_VALUE, null);
	}

	default void setLongProperty(String key, long value, long min) {
		this.setLongProperty(key, value, min, Long.MAX_VALUE, null);
	}

	default void setFloatProperty(String key, float value, float min) {
		this.setFloatProperty(key, value, min, Float.MAX_VALUE, null);
	}

	default void setDoubleProperty(String key, double value, double min) {
		this.setDoubleProperty(key, value, min, Double.POSITIVE_INFINITY, null);
	}

	default void setIntegerProperty(String key, int value, int min, String cat) {
		this.setIntegerProperty(key, value, min, Integer.MAX_VALUE, cat);
	}

	/**
	 * Enumerated integer: the allowed choices are given as strings, and no min or max is passed.
	 */
	default void setIntegerProperty(String key, int value, String[] s_values, String cat) {
		Property prop = this.getProperty(key);
		// Removing before adding keeps each key at most once, but the new entry goes to the end,
		// so resetting an existing key moves it to the last position.
		if (prop != null) {this.getProperties().remove(prop);}

		prop = new IntegerProperty(key, value, s_values);
		// cat may be null, since the shorter overloads pass null.
		prop.setCategory(cat);
		this.getProperties().add(prop);
	}

	default void setLongProperty(String key, long value, long min, String cat) {
		this.setLongProperty(key, value, min, Long.MAX_VALUE, cat);
	}

	default void setFloatProperty(String key, float value, float min, String cat) {
		this.setFloatProperty(key, value, min, Float.MAX_VALUE, cat);
	}

	default void setDoubleProperty(String key, double value, double min, String cat) {
		this.setDoubleProperty(key, value, min, Double.POSITIVE_INFINITY, cat);
	}

	default void setIntegerProperty(String key, int value, int min, int max) {
		this.setIntegerProperty(key, value, min, max, null);
	}

	default void setLongProperty(String key, long value, long min, long max) {
		this.setLongProperty(key, value, min, max, null);
	}

	default void setFloatProperty(String key, float value, float min, float max) {
		this.setFloatProperty(key, value, min, max, null);
	}

	default void setDoubleProperty(String key, double value, double min, double max) {
		this.setDoubleProperty(key, value, min, max, null);
	}

	default void setStringProperty(String key, String value, String[] s_values) {
		this.setStringProperty(key, value, s_values, null);
	}

	// Pattern: the non-null String will be checked for validity with the Pattern
	default void setPatternProperty(String key, String value, String pattern) {
		this.setPatternProperty(key, value, pattern, null);
	}

	/**
	 * The caller supplies the ListProperty instance, which is given the key and list with a null
	 * category.
	 */
	default <E> void setListProperty(String key, List<E> value, ListProperty<E> propertyThis) {
		this.setListProperty(key, value, null, propertyThis);
	}

	default void setBooleanProperty(String key, boolean value, String cat) {
		Property prop = this.getProperty(key);
		if (prop != null) {this.getProperties().remove(prop);}

		prop = new BooleanProperty(key, value);
		prop.setCategory(cat);
		this.getProperties().add(prop);
	}

	default void setTriStateProperty(String key, TriState value, String cat) {
		Property prop = this.getProperty(key);
		if (prop != null) {this.getProperties().remove(prop);}

		prop = new TriStateProperty(key, value);
		prop.setCategory(cat);
		this.getProperties().add(prop);
	}

	default void setIntegerProperty(String key, int value, int min, int max, String cat) {
		Property prop = this.getProperty(key);
		if (prop != null) {this.getProperties().remove(prop);}

		// min and max are handed to IntegerProperty unchanged; nothing here clamps value into that
		// range.
		prop = new IntegerProperty(key, value, min, max);
		prop.setCategory(cat);
		this.getProperties().add(prop);
	}

	default void setColorProperty(String key, int r, int g, int b, int a, String cat) {
		Property prop = this.getProperty(key);
		if (prop != null) {this.getProperties().remove(prop);}

		// The r, g, b and a values pass through unchanged; checking their range is left to
		// ColorProperty.
		prop = new ColorProperty(key, r, g, b, a);
		prop.setCategory(cat);
		this.getProperties().add(prop);
	}

	default void setColorProperty(String key, Color color, String cat) {
		Property prop = this.getProperty(key);
		if (prop != null) {this.getProperties().remove(prop);}

		prop = new ColorProperty(key, color);
		prop.setCategory(cat);
		this.getProperties().add(prop);
	}

	default void setLongProperty(String key, long value, long min, long max, String cat) {
		Property prop = this.getProperty(key);
		if (prop != null) {this.getProperties().remove(prop);}

		prop = new LongProperty(key, value, min, max);
		prop.setCategory(cat);
		this.getProperties().add(prop);
	}

	default void setFloatProperty(String key, float value, float min, float max, String cat) {
		Property prop = this.getProperty(key);
		if (prop != null) {this.getProperties().remove(prop);}

		prop = new FloatProperty(key, value, min, max);
		prop.setCategory(cat);
		this.getProperties().add(prop);
	}

	default void setDoubleProperty(String key, double value, double min, double max, String cat) {
		Property prop = this.getProperty(key);
		if (prop != null) {this.getProperties().remove(prop);}

		prop = new DoubleProperty(key, value, min, max);
		prop.setCategory(cat);
		this.getProperties().add(prop);
	}

	default void setStringProperty(String key, String value, String[] s_values, String cat) {
		// Fixed choices only: neither other values nor empty other values are allowed.
		this.setStringProperty(key, value, s_values, false, false, cat);
	}

	default void setStringProperty(String key, String value, String[] s_values, boolean allowOther, boolean allowOtherEmpty, String cat) {
		Property prop = this.getProperty(key);
		if (prop != null) {this.getProperties().remove(prop);}

		// The property is built as a Property and cast back to reach the StringProperty-only
		// setters.
		prop = new StringProperty(key, value, s_values);
		((StringProperty)prop).setAllowOther(allowOther);
		((StringProperty)prop).setAllowOtherEmpty(allowOtherEmpty);
		prop.setCategory(cat);
		this.getProperties().add(prop);
	}

	default void setStringProperty(String key, String value, Function<IPropertyContainer, String[]> allowedProvider, boolean allowOther, boolean allowOtherEmpty, String cat) {
		Property prop = this.getProperty(key);
		if (prop != null) {this.getProperties().remove(prop);}

		// No fixed array is given; the allowed strings come from allowedProvider, a function of a
		// container.
		prop = new StringProperty(key, value, null);
		((StringProperty)prop).setAllowOther(allowOther);
		((StringProperty)prop).setAllowOtherEmpty(allowOtherEmpty);
		((StringProperty)prop).setAllowedProvider(allowedProvider);
		prop.setCategory(cat);
		this.getProperties().add(prop);
	}

	default void setStringProperty(String key, String value, boolean allowEmpty, String cat) {
		Property prop = this.getProperty(key);
		if (prop != null) {this.getProperties().remove(prop);}

		// No choice list at all; only the empty-value flag is set.
		prop = new StringProperty(key, value, null);
		((StringProperty)prop).setAllowEmpty(allowEmpty);
		prop.setCategory(cat);
		this.getProperties().add(prop);
	}

	default void setPatternProperty(String key, String value, String pattern, String cat) {
		Property prop = this.getProperty(key);
		if (prop != null) {this.getProperties().remove(prop);}

		prop = new PatternProperty(key, value, pattern);
		prop.setCategory(cat);
		this.getProperties().add(prop);
	}


	// Set up the given ListProperty instance with key, list of values and category
	default <E> void setListProperty(String key, List<E> value, String cat, ListProperty<E> instance) {
			// Any failure, including a null instance, is rethrown unchecked, naming the key, the
			// container and its class.
			try{
				Property prop = this.getProperty(key);
				if (prop != null) {this.getProperties().remove(prop);}

				// The given instance is stored itself, so the caller's reference stays live inside
				// the list.
				instance.setKey(key);
				instance.setList(value);
				prop = instance;
				prop.setCategory(cat);
				this.getProperties().add(prop);
		} catch (Exception ex) {
			throw new RuntimeException("Unable to set list property " + key + " for " + this + " of class " + this.getClass().getName(), ex);
		}
	}

	default void setGroovyCodeProperty(String key, String value, String cat, String filter) {
		// Same replace-then-append effect as the other setters, but the category goes to the
		// constructor instead of setCategory.
		this.deleteProperty(key);
		this.getProperties().add(new GroovyCodeProperty(key, value, cat, filter));
	}

	default String getGroovyCodeProperty(String key) {
		try {
			GroovyCodeProperty prop = (GroovyCodeProperty)this.getProperty(key);
			// A missing key or a non-Groovy property under that key ends in a caught exception and
			// returns null.
			return (String)prop.getValue();
		} catch (Exception ex) {
			return null;
		}
	}

	// -------------------------------

	default Property deleteProperty(String key) {
		// Returns the removed property so the caller can inspect or re-add it; null means nothing
		// was present.
		final Property prop = this.getProperty(key);
		if (prop != null) {
			this.getProperties().remove(prop);
			return prop;
		}
		return null;
	}

	default Property renameProperty(String oldkey, String newkey) {
		final Property prop = this.getProperty(oldkey);
		if (prop != null) {
			// Renamed in place, keeping its position. If newkey already exists, both entries
			// remain and getProperty(newkey) returns whichever comes first.
			prop.setKey(newkey);
			return prop;
		}
		return null;
	}

	// -------------------------------

	default Map<String,String> getPropertyTooltips() {
		// Recomputed on every call, so getPropertyTooltip() builds the whole map to look up one
		// key.
		return PropertyEvaluator.getPropertyTooltips(this, this.getClass(), this.getCore());
	}

	default String getPropertyTooltip(String key) {
		return this.getPropertyTooltips().get(key);
	}

	// Stuff that is not shown in property editor and not defined by the class
	// Beware that this function default is Collections.emptyMap(), an immutable empty map
	default Map<String,Object> getStash() {
		return Collections.emptyMap();
	}
}
