/*
 * Shows the properties of one property container as two-column key/value rows, grouped under
 * category header rows whose value cell is "_". prepare() collects categories in first-appearance
 * order, places each property under its category and records every displayed value in
 * originalValues. setRowFilter() chooses which rows stay visible using a case-insensitive regex
 * and an optional hide-defaults rule. check(), accept() and acceptNewPropertyValues() each walk
 * the property rows, skip the headers and look up each property by key, in order to validate the
 * edited text, record it in an EditAction or parse it back into the properties.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.actions.EditAction;
import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

import org.apache.commons.lang3.StringUtils;

public class PropertyTable extends AbstractPropertyTable {  

	private static final long serialVersionUID = 1L;
	private IPropertyContainer propertyContainer;

	private JMenuItem showRowItem;


	public PropertyTable(boolean readOnly) {
		super(readOnly);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * The row argument is ignored. Every row belongs to the same container, which is returned only
	 * if it is an Entity.
	 */
	public Entity getEntity(int row) {
		if (propertyContainer instanceof Entity)
			return (Entity) propertyContainer;
		
		return null;
	}
	
	public Core getCore() {
		return propertyContainer.getCore();
	}
	
	public void setEntity(Entity entity) {
		
		setPropertyContainer(entity);
	}
	
	public void setPropertyContainer(IPropertyContainer entity) {
		this.propertyContainer = entity;
	}

	/**
	 * Stores each default property's value as a string, with null stored as "", so it can be
	 * compared with cell text.
	 */
	public void setDefaultValues(IPropertyContainer defaults) {
		defaultValues = new HashMap<String, String>();
		if (defaults != null) {
			defaults.prepareProperties();
			List<Property> defaultProperties = defaults.getProperties();
			if (defaultProperties != null) {
				defaultProperties.forEach(property -> {
					Object value = property.getValue(); 
					if (value == null)
						defaultValues.put(property.getKey(), "");
					else
						defaultValues.put(property.getKey(), String.valueOf(value));
				});
			}
		}
	}

	public void prepare(IPropertyContainer entity) {
		setPropertyContainer(entity);
		// A null container yields an empty table. The current filter is then applied again to the
		// new rows.
		prepare(entity == null ? new ArrayList<Property>() : entity.prepareProperties());
		updateRowFilter();
	}

	public void prepare(List<Property> pProperties) {
		
		super.prepare();
		
		setProperties(pProperties);
		
		if (propertyContainer == null)
			tooltips = Collections.emptyMap();
		else
			tooltips = propertyContainer.getPropertyTooltips();
		
		List<String> categories = new ArrayList<String>();

		// The first pass also lets each property prepare itself for editing with the current
		// container.
		for (int i = 0; i < pProperties.size(); i++) {
			
			Property  property = pProperties.get(i);
			
			if (!categories.contains(property.getCategory())) {
				// keep the categories in the order they appear in the properties
				categories.add(property.getCategory());
			}
			property.onPrepareForEdit(propertyContainer);
		}
		
		List<Property> grouped = new ArrayList<Property>();
		
		// Properties are grouped by category in their original relative order. For A(X), B(Y),
		// C(X) the rows become [X,_], A, C, [Y,_], B.
		for (String category : categories) {

			for (int i = 0; i < pProperties.size(); i++) {

				Property  property = pProperties.get(i);
				
				if (category.equals(property.getCategory())) {
					grouped.add(pProperties.get(i));
				}
			}
		}
		
		// Starting from "" means a header row is added whenever the category changes, except for
		// properties whose category is itself "" at the start.
		String currentCategory = "";

		List<String[]> rows = new LinkedList<String[]>();
		originalValues = new HashMap<String, String>();

		for (int i = 0; i < grouped.size(); i++) {

			Property property = grouped.get(i);
			
			// add a category as new row
			if (!currentCategory.equals(property.getCategory())) {
				
				String[] row = new String[2];
				row[0] = property.getCategory();
				row[1] = "_";
				rows.add(row);
				currentCategory = property.getCategory();
			}

			// add the row  (prop, value)
			String[] row = new String[2];
			row[0] = property.getKey();
			row[1] = property.getValue() == null ? "" : property.toString();
			rows.add(row);
			// These displayed values are the baseline used later to detect values changed during
			// this edit.
			originalValues.put(row[0], row[1]);
		}
		
		setData(rows);
	}

	/**
	 * Builds an HTML summary of the row's key, value, original value if it has changed, and
	 * capitalized tooltip. Nothing is shown for row -1.
	 */
	protected void showRow(int row) {
		
		if (row >= 0) {
			
			String key = (String) getValueAt(row, 0);;
			
			String value = (String) getValueAt(row, 1);;
			
			StringBuilder b = new StringBuilder();
			b.append("<b>Property:</b> ");
			b.append(key);
			b.append("<br><b>Value:</b> ");
			b.append(value);
			
			if (isValueChangedNow(key, value)) {
				b.append("<br><b>");
				b.append("<i>(changed now: value was: " );
				b.append(getOriginalValue(key));
				b.append(")");
				b.append("</b>");
				b.append("</i>");
			}
			
			String tip = getTooltip(key);
			if (!StringUtils.isEmpty(tip)) {
				b.append("<br><br><b>Description:</b><br>");
				b.append(StringUtils.capitalize(tip));;
			}
			
			DialogUtils.showExtendedInformationMessageHtml(null,
					"Show Information",
					b.toString(),
					600,
					300);
		}
	}

	/**
	 * An invalid regex leaves the current filter unchanged and only refreshes the table. An empty
	 * text with hideDefaults off clears the filter, so filteredRows becomes null.
	 */
	public void setRowFilter(String text, boolean hideDefaults) {
		
		Pattern pattern;
		
		if (text.isEmpty()) {
			pattern = null;
		} else {
			try {
				pattern = Pattern.compile("(?i)" + text);
			} catch (PatternSyntaxException e) {
				refreshTableWithFilteredRows();
				return;
			}
		}
		
		if (pattern == null && !hideDefaults) {
			filteredRows = null;
		} else {
			
			try {
				Set<String> categoriesOfProperty = new HashSet<String>();
				Set<String> categoriesMatching = new HashSet<String>();
				
				filteredRows = new HashSet<Integer>();
				for (int row = 0; row < getModel().getRowCount(); row++) {
					
					String value = getModel().getData()[row][1];
					String key = getModel().getData()[row][0];
					Property property = getProperty(key);

					// prepare() places each header before its properties, so a category that
					// matches the pattern is marked before its properties are visited.
					if (value.equals("_")) {
						// category
						if (pattern == null || pattern.matcher(key).find()) {
							// add all properties of this category they are in filter
							categoriesMatching.add(key);
						}
					} else if (property != null && (!hideDefaults || isValueChangedNow(key, value) || !isDefaultValue(key, value))) {
						
						if (categoriesMatching.contains(property.getCategory())) {
							// add all properties of this category they are in filter
							filteredRows.add(row);
							categoriesOfProperty.add(property.getCategory());
						} else
						if (pattern == null || pattern.matcher(value).find() || pattern.matcher(key).find()) {
							// add this property it is in filter
							filteredRows.add(row);
							categoriesOfProperty.add(property.getCategory());
						}
					}
				}
				
				// The second pass adds a category header only when at least one of its properties
				// was kept. A matching category whose properties are all hidden therefore shows no
				// header.
				for (int row = 0; row < getModel().getRowCount(); row++) {
					
					String value = getModel().getData()[row][1];
					
					if (value.equals("_")) {
						String key = getModel().getData()[row][0];
						if (categoriesOfProperty.contains(key)) {
							filteredRows.add(row);
						}
					}
				}
				
			} catch (PatternSyntaxException e) {
			}
		}
		refreshTableWithFilteredRows();
	}

	public void setTooltips(Map<String, String> tooltips) {
		this.tooltips = tooltips;
	}
	
	public <E> List<E> getListPropertyValueForKey(String propertyKey) {
		return getListValue(getListProperty(propertyKey));
	}
	
	public <E> List<E> getListValue(ListProperty<E> property) {
		return property.toList(getPropertyValueForKey(property.getKey()));
	}
	
	public String getValue(Property p) {
		return getPropertyValueForKey(p.getKey());
	}

	/**
	 * Returns the error message of the first property whose cell text fails its check, or null
	 * when every property passes.
	 */
	public String check() {
		
		for (int i = 0; i < getModel().getRowCount(); i++) {

			String value = getModel().getData()[i][1];
			
			if (!value.equals("_")) {
				String key = getModel().getData()[i][0];
				Property property = getProperty(key);
				
				if (!property.check(value)) 
					return property.errorMessage();
			}
		}
		return null;
	}
	
	public void accept(EditAction action) {
		
		for (int i = 0; i < getModel().getRowCount(); i++) {

			String value = getModel().getData()[i][1];
			
			if (!value.equals("_")) {
				String key = getModel().getData()[i][0];
				Property property = getProperty(key);
				// Records each key with the property's current string form and the edited cell
				// text.
				action.add(key, property.toString(), value);
			}
		}
	}

	public void acceptNewPropertyValues() {
		
		for (int i = 0; i < getModel().getRowCount(); i++) {

			String value = getModel().getData()[i][1];
			
			if (!value.equals("_")) {
				String key = getModel().getData()[i][0];
				Property property = getProperty(key);
				// Rows whose key has no known property are skipped.
				if (property != null)
					property.parse(value);
			}
		}
	}

	protected boolean checkForPopup(int row, boolean ctrl) {

		if (super.checkForPopup(row, ctrl)) {
			
			String value = (String) getValueAt(row, 1);
			
			// "Show Information" is enabled only for property rows, not category headers.
			boolean propertyRow = row >= 0 && !value.equals("_");
			showRowItem.setEnabled(propertyRow);

			return true;
		}
		
		return false;
	}
	
	public void clearPopupMenu() {

		super.clearPopupMenu();
		
		// clearPopupMenu() adds this item back every time, so it survives each rebuild of the
		// menu.
		showRowItem = addPopupMenuItem("Show Information...", new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				showRow(getSelectedRow());
			}
		});
		showRowItem.setToolTipText("Show more information about this property");
	}

	public void cancelEdit() {
		trackLastPropFilter();
		int row = getSelectedRow();
		int col = getSelectedColumn();
		// With no selected cell there is no editor to cancel.
		if (row == -1 || col == -1)
			return;
		TableCellEditor editor = getCellEditor(row, col);
		if (editor != null)
			editor.cancelCellEditing();
	}
	
	public void acceptEdit() {
		trackLastPropFilter();
		int row = getSelectedRow();
		int col = getSelectedColumn();
		if (row == -1 || col == -1)
			return;
		TableCellEditor editor = getCellEditor(row, col);
		if (editor != null)
			editor.stopCellEditing();
	}

	/**
	 * Returns a new list in the order the properties were added.
	 */
	public List<Property> getProperties() {
		return new ArrayList<Property>(properties.values());
	}
	
	public void setProperties(List<Property> newProperties) {
		// The map is keyed by property key. A repeated key replaces the earlier property but keeps
		// that key's first position.
		properties = new LinkedHashMap<String, Property>(newProperties.size());

		newProperties.forEach(property -> {
			properties.put(property.getKey(), property);
		});
	}
}
