/*
 * Base for components that hold editable string attributes (name, area, WMS name, configuration
 * group) and three embedded plugin slots, all exposed to a property editor through annotations.
 * getProperties lazily creates the property list, and the static getNewInstance methods build a
 * fresh default object of a component's concrete class by reflection, returning null when given
 * null or when construction fails.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.properties.EmbeddedProperties;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractOverheadComponent implements Serializable, IPropertyContainer {
	
	private static final long serialVersionUID = 1L;

	public abstract String getType();
	
	@StringProperty(tooltip = "Name of the Component")
	protected String name;
	@StringProperty(tooltip = "Name of Area the Component belongs to")
	protected String area;
	@StringProperty(tooltip = "WMS Name of Component")
	protected String wmsName;
	@StringProperty(tooltip = "Defines the ConfigurationGroup which this Component belongs to")
	protected String configurationGroup;
	
	@EmbeddedProperties(category = "Plugins")
	protected ComponentPlugin plugin1;
	@EmbeddedProperties(category = "Plugins")
	protected ComponentPlugin plugin2;
	@EmbeddedProperties(category = "Plugins")
	protected ComponentPlugin plugin3;
	
	
	/**
	 * Each plugin slot starts non-null, so the embedded plugin properties always have an object to
	 * edit.
	 */
	public AbstractOverheadComponent() {
		this.plugin1 = new ComponentPlugin();
		this.plugin2 = new ComponentPlugin();
		this.plugin3 = new ComponentPlugin();
	}

	/**
	 * Transient, so it is not serialized; after deserialization it is null until getProperties
	 * replaces it with an empty list.
	 */
	protected transient List<Property> properties;
	
	
	@Override
	public List<Property> getProperties() {
		if(properties == null) {
			properties = new ArrayList<>();
		}
		
		return properties;
	}

	public String getArea() {
		return area;
	}
	public void setArea(final String area) {
		this.area = area;
	}
	
	public String getWmsName() {
		return wmsName;
	}
	
	public String getConfigurationGroup() {
		return configurationGroup;
	}
	
	
	public String getName() {
		return name;
	}
	public void setName(final String name) {
		this.name = name;
	}
	
	public ComponentPlugin getPlugin1() {
		return plugin1;
	}
	
	public ComponentPlugin getPlugin2() {
		return plugin2;
	}
	
	public ComponentPlugin getPlugin3() {
		return plugin3;
	}
	
	
	/**
	 * Only the class is reused. The result is default-constructed and takes none of the source
	 * component's field values.
	 */
	public static AbstractOverheadComponent getNewInstance(AbstractOverheadComponent component) {
		if(component == null) return null;
		return getNewInstance(component.getClass());
	}
	
	public static AbstractOverheadComponent getNewInstance(Class<? extends AbstractOverheadComponent> componentClass) {
		if(componentClass != null) {
			try {

				// This needs a no-argument constructor that reflection can call. Abstract classes,
				// a missing constructor or a throwing constructor all end in the catch, which
				// prints the class name and yields null.
				return (AbstractOverheadComponent) componentClass.getDeclaredConstructor().newInstance();

		    } catch (Exception ex) {
		        System.err.println("cannot instanciate "+componentClass.getSimpleName());
		        return null; 
		    }
		}	
		
		return null;
	}
	
}
