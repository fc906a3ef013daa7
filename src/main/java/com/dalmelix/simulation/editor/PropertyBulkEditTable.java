/*
 * Shows one property, chosen by key, for many property containers at once: each row pairs a
 * container's display name with that property's value. prepare must run first, because it stores
 * the key and fills the name-to-container map and the inherited property, tooltip and
 * original-value maps that the other methods read. addDefaultValue then records a default per row,
 * which isDefaultValue uses when setRowFilter hides defaults. check validates the edited values,
 * and cancelEdit or acceptEdit end an open cell edit.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.EntityGroup;
import com.dalmelix.simulation.core.IPropertyContainer;
import com.dalmelix.simulation.entities.translog.AbstractOverheadComponent;
import com.dalmelix.simulation.utils.DialogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

/**
 * A {@link JTable} used for property editing. 
 *
 */
public class PropertyBulkEditTable extends AbstractPropertyTable {
    private static final long serialVersionUID = 1L;
    /**
     * Keyed by each container's toString(), which is also the text in column 0, so containers with
     * equal names share one row and the last one put wins.
     */
    private Map<String, IPropertyContainer> entities; // entities and property containers
    private String propertyKey; // property currently edited
    private Core core;

    /**
     * Construct new instance.
     * 
     * @param header
     *            Column header for property values.
     * @param readOnly
     *            If true, then property are read-only.
     */
    public PropertyBulkEditTable(String header, boolean readOnly) {
        super(header, readOnly);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setSortable(true);
        defaultValues = new HashMap<String, String>();
    }

    @Override
    public Entity getEntity(int row) {
        // The container is found by the name shown in column 0; containers that are not Entity
        // instances yield null.
        String id = (String) getModel().getValueAt(row, 0);
        IPropertyContainer e = entities.get(id);
        return e instanceof Entity ? (Entity) e : null;
    }

    @Override
    public Core getCore() {
        return core;
    }
    
    /**
     * Adds the value of the edited property of the given container as default value for all matching entries of
     * this table.
     * 
     * @param embedded
     *            Container providing the default value.
     */
    public void addDefaultValue(IPropertyContainer embedded) {
        // A null container adds nothing; the container's properties are prepared first so the
        // edited key can be looked up on it.
        if (embedded != null) {
            embedded.prepareProperties();
            Property property = embedded.getProperty(propertyKey);
            if (property != null) { // table contains property with given key
                // A null value is stored as the empty string default.
                String value = property.getValue() == null ? "" : property.getValue().toString();
                entities.entrySet().forEach(e -> {
                    // Every row is tried, and only rows that accept the default also get the
                    // container's tooltip, and only when it has one for the edited key.
                    if (addDefaultValue(e.getKey(), e.getValue(), value, embedded)) {
                        String tooltip = embedded.getPropertyTooltips().get(propertyKey);
                        if (tooltip != null) tooltips.put(e.getKey(), tooltip);                        
                    }
                });
            }
        }
    }

    /**
     * Decides whether the row under key takes defaultValue and returns true when it was stored. A
     * container of exactly the same class as embedded always matches. An EntityGroup matches any
     * embedded container that is not an overhead component, but an overhead component only when
     * the group's own OCS component has that same class: a group whose OCS is of class X accepts a
     * default from an X, but not from another overhead class. Any other container gets nothing.
     */
    protected boolean addDefaultValue(String key, IPropertyContainer container, String defaultValue, IPropertyContainer embedded) {
        if (container.getClass() == embedded.getClass()) {
            defaultValues.put(key, defaultValue);            
            return true;
        } else if (container instanceof EntityGroup) {
            if (!(embedded instanceof AbstractOverheadComponent)) {
                defaultValues.put(key, defaultValue);
                return true;
            }
            // an OCS is a property of a group => add default values only if it is the OCS of the group:
            EntityGroup group = (EntityGroup) container;
            if (group.getOcsComponent()!=null && group.getOcsComponent().getClass() == embedded.getClass()) {
                defaultValues.put(key, defaultValue);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Fills the table with the property under key from each container that has one; containers
     * without it get no row. The list must not be empty, because the core is taken from its first
     * element.
     */
    public void prepare(List<IPropertyContainer> _entities, String key) {
        // Prepare property table:
        propertyKey = key; // store property key
        prepare();
        core = _entities.get(0).getCore();

        // Initialize temporary collections:
        entities = new HashMap<String, IPropertyContainer>();

        // Collect entities and properties:
        _entities.forEach(e -> {
            Property property = e.getProperty(key);
            if (property != null) {
                // Each property readies itself for editing on its own container before its value
                // is read.
                property.onPrepareForEdit(e);
                String name = e.toString();
                entities.put(name, e);
                properties.put(name, property);
                tooltips.put(name, e.getPropertyTooltips().get(key));
            }
        });

        // Add properties to property table:
        List<String[]> rows = new LinkedList<String[]>();
        originalValues = new HashMap<String, String>();
        properties.entrySet().forEach(e -> {
            String[] row = new String[2];
            row[0] = e.getKey();
            Property property = e.getValue();
            // Null values show as empty strings, and the shown text is also kept as the row's
            // original value under the container name.
            row[1] = property.getValue() == null ? "" : property.toString();
            rows.add(row);
            originalValues.put(row[0], row[1]);
        });

        // Initialize property table:
        setData(rows);
    }

    @Override
    public String formatTooltip(String key) {
        // The tooltip heading shows the row's container name above the edited property key,
        // separated by an HTML line break.
        return DialogUtils.formatTooltip(key + "<br>" + propertyKey, getTooltip(key));
    }

    @Override
    public void setRowFilter(String text, boolean hideDefaults) {
        Pattern pattern;
        try {
            // Empty text means no text filter; otherwise matching ignores case, so "abc" finds
            // "ABC". Text that is not a valid pattern returns at once and leaves the current
            // filter in place.
            pattern = text.isEmpty() ? null : Pattern.compile("(?i)" + text);
        } catch (PatternSyntaxException e) {
            return;
        }
        if (pattern == null && !hideDefaults) {
            // With no pattern and defaults shown, null clears the filter so every row is visible.
            filteredRows = null;
        } else {
            try {
                filteredRows = new HashSet<Integer>();
                for (int row = 0; row < getModel().getRowCount(); row++) {
                    String value = getModel().getData()[row][1];
                    String key = getModel().getData()[row][0];
                    Property property = getProperty(key);
                    if (property != null) {
                        // When defaults are hidden, a row stays only if it was changed now or its
                        // value differs from its default.
                        if (hideDefaults && !(isValueChangedNow(key, value) || !isDefaultValue(key, value))) continue;
                        // The pattern may match anywhere in the value or in the container name.
                        if (pattern == null || pattern.matcher(value).find() || pattern.matcher(key).find()) {
                            filteredRows.add(row);
                        }
                    }
                }
            } catch (PatternSyntaxException e) {
            }
        }
        refreshTableWithFilteredRows();
    }

    /**
     * Checks if all properties have allowed values.
     * 
     * @return Returns null if all properties are allowed, otherwise it returns an error message.
     */
    public String check() {
        // Returns the message of the first failing property in model row order.
        for (int i = 0; i < getModel().getRowCount(); i++) {
            String value = getModel().getData()[i][1];
            if (!value.equals("_")) { // skip rows with category name
                String key = getModel().getData()[i][0];
                Property property = getProperty(key);
                if (!property.check(value)) {
                    return property.errorMessage();
                }
            }
        }
        return null;
    }

    public void cancelEdit() {
        // Acts only on the selected cell and does nothing when no cell is selected; cancelling
        // discards the typed value.
        trackLastPropFilter();
        int row = getSelectedRow();
        int col = getSelectedColumn();
        if (row != -1 && col != -1) {
            TableCellEditor editor = getCellEditor(row, col);
            if (editor != null) editor.cancelCellEditing();
        }
    }

    public void acceptEdit() {
        // Same as cancelEdit, except stopCellEditing commits the typed value instead of discarding
        // it.
        trackLastPropFilter();
        int row = getSelectedRow();
        int col = getSelectedColumn();
        if (row != -1 && col != -1) {
            TableCellEditor editor = getCellEditor(row, col);
            if (editor != null) editor.stopCellEditing();
        }
    }

}
