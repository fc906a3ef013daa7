/*
 * Serializable description of a plugin for a component: a class name plus an ordered list of
 * name/value string parameters, all carried as annotated, editable properties.
 */
package com.dalmelix.simulation.entities.translog;

import com.dalmelix.simulation.properties.ListProperty;
import com.dalmelix.simulation.properties.StringProperty;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ComponentPlugin implements Serializable {
	private static final long serialVersionUID = 1L;

	@StringProperty(tooltip = "Class Name of the Plugin")
	protected String pluginName;

	@ListProperty(clazz = PluginParameter.class, tooltip = "List of Parameters that will be passed to the Plugin")
	protected List<PluginParameter> pluginParameters;

	public String getPluginName() {
		return pluginName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public List<PluginParameter> getPluginParameters() {
		return pluginParameters;
	}

	public static class PluginParameter implements Serializable {
		private static final long serialVersionUID = 1L;

		@StringProperty(tooltip = "Name of the Parameter that will be used inside of the Plugin")
		protected String name;

		@StringProperty(tooltip = "Value of the Parameter")
		protected String value;

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Gives a parameter's property field names in declaration order; the strings must match
		 * the field names above, so renaming a field means changing this array too.
		 */
		public static String[] getFieldNames() {
			return new String[] {
				"name",
				"value"
			};
		}
	}

	/**
	 * A plugin counts as empty when its name is null or has length zero; the parameter list is not
	 * checked.
	 */
	public boolean isEmpty() {
		return StringUtils.isEmpty(pluginName);
	}
}
