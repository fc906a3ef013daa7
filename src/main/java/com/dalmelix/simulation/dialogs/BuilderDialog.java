package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.builders.EntityBuilder;
import com.dalmelix.simulation.builders.flexiShuttle.AbstractFlexiShuttleBuilder;
import com.dalmelix.simulation.editor.Editor;
import com.dalmelix.simulation.editor.EntityDialog;
import com.dalmelix.simulation.editor.ListProperty;
import com.dalmelix.simulation.editor.Property;
import com.dalmelix.simulation.editor.PropertyTable;

import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Show a summary for a builder wizard
 */
public class BuilderDialog extends EntityDialog
{
	private static final long serialVersionUID = 1L;

	private final JPanel builderPanel;
	private final ArrayList<Property> propertyList = new ArrayList<>();
	private final Map<String, String> tooltips = new HashMap<>();
	private final EntityBuilder builder;

	/**
	 * Create the summary dialog for a normal wizard with cancel and ok button
	 *
	 * @param parent the parent dialog
	 */
	public BuilderDialog(Window parent)
	{
		super(parent);
		builderPanel = new JPanel();
		builderPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// A null builder selects the plain OK/Cancel summary in execute.
		builder = null;
	}

	/**
	 * Create the summary dialog for the special flexi shuttle wizard
	 *
	 * @param parent  the parent dialog
	 * @param builder the flexi shuttle builder
	 */
	public BuilderDialog(Window parent, AbstractFlexiShuttleBuilder builder)
	{
		super(parent);
		builderPanel = new JPanel();
		builderPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// Only this constructor sets builder, so a non-null builder is always a flexi shuttle
		// builder and turns on the Back button.
		this.builder = builder;
	}

	public void addTooltip(String key, String tooltipText)
	{
		tooltips.put(key, tooltipText);
	}

	/**
	 * Add a property to the summary
	 *
	 * @param property the property to add
	 */
	public void addProperty(Property property)
	{
		// There is no duplicate check: a second property with the same key is kept, but
		// getProperty returns the earlier one.
		propertyList.add(property);
	}

	/**
	 * Retrieve a property from the summary dialog. Used to get the string or value
	 * of a property which was input by the user.
	 *
	 * @param key the key of the property to retrieve
	 * @return the first matching property
	 */
	public Property getProperty(String key)
	{
		// Linear search that returns the first match, or null when no property has the key.
		for (Property property: propertyList) {
			if (property.getKey().equals(key)) {
				return property;
			}
		}
		return null;
	}

	/**
	 * Add a list property (int, double, string ...) to the summary
	 *
	 * @param key      the list key
	 * @param value    the value of the list
	 * @param category the category of the list
	 * @param instance an instance of the list type
	 * @param <E> the element type
	 */
	public <E> void addListProperty(String key, List<E> value, String category, ListProperty<E> instance)
	{
		try {
			// Replaces the first property with this key, so repeated calls update it rather than
			// add another. The given instance itself is stored.
			Property property = getProperty(key);
			if (property != null) {
				propertyList.remove(property);
			}
			instance.setKey(key);
			instance.setList(value);
			property = instance;
			property.setCategory(category);
			propertyList.add(property);
		} catch (Exception e) {
			throw new RuntimeException("Unable to set list property " + key + " of class " + getClass().getName(), e);
		}
	}

	/**
	 * Get the value of a list property. The parameter class is just required for
	 * Java type checking and must be identical to the class of the list instance
	 * which was used to create the property.
	 *
	 * @param key the key to get
	 * @param clazz the list class
	 * @param <E> the type of the list elements
	 * @return the list if present, otherwise null
	 */
	@SuppressWarnings("unchecked")
	public <E> List<E> getListProperty(String key, Class<E> clazz)
	{
		try {
			// clazz only fixes E; because of erasure, nothing checks the element types. A missing
			// key or a non-list property ends in the catch and yields null.
			ListProperty<E> property = (ListProperty<E>) getProperty(key);
			return property.getList();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Execute the summary dialog. Returns null if the user has cancelled the dialog.
	 *
	 * @return the property table if ok pressed, otherwise null.
	 */
	public PropertyTable execute()
	{
		// The table is loaded from the list on each call. Edits become property values only on OK,
		// through acceptNewPropertyValues.
		properties.prepare(propertyList);
		properties.setTooltips(tooltips);
		properties.setEnabled(true);
		builderPanel.add(new JScrollPane(properties));

		if (builder != null) {
			// Special flexi shuttle summary with a back button
			String[] options = new String[] { "OK", "Cancel", "Back" };
			// The result is an index into options. Closing the window gives CLOSED_OPTION (-1),
			// which falls through to null.
			int choice = JOptionPane.showOptionDialog(Editor.getCurrentInstance(),
				builderPanel, "Summary", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
				null, options, null);
			if (choice == 0) {
				// ON OK, accept properties
				properties.acceptNewPropertyValues();
				return properties;
			} else if (choice == 1) {
				// ON CANCEL, return null
				return null;
			} else if (choice == 2 && builder instanceof AbstractFlexiShuttleBuilder) {
				// ON BACK, rebuild the current stage, return null
				((AbstractFlexiShuttleBuilder) builder).back();
				return null;
			} else {
				return null;
			}
		} else {
			// Normal summary showing cancel, ok
			int result = JOptionPane.showConfirmDialog(null, builderPanel, "Summary",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

			// Return the property table or null
			if (result == JOptionPane.OK_OPTION) {
				properties.acceptNewPropertyValues();
				return properties;
			} else {
				return null;
			}
		}
	}
}
