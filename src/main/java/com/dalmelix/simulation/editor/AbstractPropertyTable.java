/*
 * Shows property rows (key in column 0, value in column 1) from a PropertyModel as a Swing table
 * with filtering, change tracking and a context menu for copy, paste, undo and reset to default.
 * prepare() resets the property and tooltip maps and the row sets and rebuilds the popup; setData
 * then loads rows and reapplies the filter. Filtering passes through a RowFilter that checks the
 * model-index sets filteredRows, which the subclass's setRowFilter fills, and disabledRows.
 * defaultValues and originalValues are only read here; when either is null, the checks that use it
 * fall back to "no change" or "all default". The filter text and hide-defaults state are kept in
 * static fields, so the last filter is carried over to the next setData call.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses map a view row to its Entity, supply the Core, and decide in setRowFilter which model
 * rows match the filter text and default check.
 */
public abstract class AbstractPropertyTable extends JTable {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every table instance; trackLastPropFilter writes them and setData reads them. Null
	 * means no filter has been recorded, in which case setData also clears hide-defaults.
	 */
	private static volatile String lastPropFilter = null;
	private static volatile boolean lastHideDefaults = false;

	private final PropertyCellRenderer propertyCellRender = new PropertyCellRenderer();
	private final PropertyCellEditor propertyCellEditor = new PropertyCellEditor();
	private final JPopupMenu popup = new JPopupMenu();
	/**
	 * Keyed by the property key shown in column 0, as are the three maps below.
	 */
	protected Map<String, Property> properties;
	protected Map<String, String> defaultValues;
	protected Map<String, String> originalValues;
	protected Map<String, String> tooltips;
	private TableRowSorter<PropertyModel> rowSorter;
	private boolean sortable;
	private JTextField propFilter;
	private JCheckBox checkDefault;
	private DialogUtils.BasicAction clearFilter;
	protected JTextField filterStatus;
	protected JMenuItem copyItem;
	protected JMenuItem pasteItem;
	protected JMenuItem undoChangeItem;
	protected JMenuItem resetToDefaultItem;
	// for rows filtered based on property filter text or default value
	protected Set<Integer> filteredRows;
	// for rows that are always excluded from filter result
	protected Set<Integer> disabledRows;

	AbstractPropertyTable(boolean readOnly) {
		this("Property", readOnly);
	}

	/**
	 * The default transfer handler is removed, so JTable's built-in copy and drag handling does
	 * not run; copy and paste go only through copyValue and pasteValue. Editing stops when focus
	 * leaves the table. The sorter must exist before setSortable, which writes to it.
	 */
	AbstractPropertyTable(String header, boolean readOnly) {
		super(new PropertyModel(header, readOnly));
		setTransferHandler(null);
		setFillsViewportHeight(true);
		getTableHeader().setReorderingAllowed(false);
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		rowSorter = new TableRowSorter<PropertyModel>(getModel());
		setSortable(false);
		setRowSorter(rowSorter);
		initListener();
	}

	public abstract Entity getEntity(int viewRow);
	public abstract Core getCore();

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
		rowSorter.setSortable(0, sortable);
		rowSorter.setSortable(1, sortable);
	}

	/**
	 * Equal strings, including two nulls, always match. For IntegerProperty values, a trailing
	 * name after a space is also ignored: "12 Foo" matches "12", but "120" does not, because the
	 * prefix must be followed by a space.
	 */
	public boolean isPropertyValueEquals(String key, String currentValue, String otherValue) {
		if (StringUtils.equals(currentValue, otherValue))
			return true;
		if (otherValue != null
			&& currentValue != null) {
			Property property = properties.get(key);
			if (property instanceof IntegerProperty) {
				// disregard a textual name after an ID as difference
				if (currentValue.startsWith(otherValue + " ") || otherValue.startsWith(currentValue + " "))
					return true;
			}
		}
		return false;
	}

	/**
	 * With no default map, every value counts as default.
	 */
	public boolean isDefaultValue(String key, String value) {
		if (defaultValues == null) return true;
		return isPropertyValueEquals(key, value, defaultValues.get(key));
	}

	public String getDefaultValue(String key) {
		if (defaultValues == null) return "";
		return Optional.ofNullable(defaultValues.get(key)).orElse("");
	}

	/**
	 * Walks the raw model data rather than the view, so rows hidden by the filter still count.
	 * Keys whose original value is null and category rows are skipped. Read-only tables never
	 * report changes.
	 */
	public boolean hasAnyValuesChangedNow() {
		if (isReadOnly())
			return false;

		if (getModel().getData() != null) {
			for (int i = 0; i < getModel().getData().length; i++) {
				String key = getModel().getData()[i][0];
				if (originalValues != null
					&& originalValues.get(key) == null)
					continue; // skip property without value

				String value = getModel().getData()[i][1];
				if (i >= 0 && isPropertyRow(value)
					&& isValueChangedNow(key, value))
					return true;
			}
		}
		return false;
	}

	/**
	 * Takes a view row, so it agrees with what the user sees after sorting and filtering.
	 */
	public boolean isValueChangedNow(int row) {
		String key = (String)getValueAt(row, 0);
		if (originalValues != null
			&& originalValues.get(key) == null)
			return false; // skip property without value

		String value = (String)getValueAt(row, 1);
		return row >= 0 && isPropertyRow(value)
				&& isValueChangedNow(key, value);
	}

	public boolean isValueChangedNow(String key, String value) {
		if (originalValues == null) return false;
		return !isPropertyValueEquals(key, value, originalValues.get(key));
	}

	public String getOriginalValue(String key) {
		if (originalValues == null) return "";
		return Optional.ofNullable(originalValues.get(key)).orElse("");
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return propertyCellRender;
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		// The editor is chosen per cell and is told whether the table is read-only.
		return propertyCellEditor.getEditor(this, row, column, isReadOnly());
	}

	/**
	 * Must run before setData, because the menu item fields used by checkForPopup are created
	 * here. Existing popup entries are removed first, so calling it again does not add duplicate
	 * items.
	 */
	protected void prepare() {
		properties = new TreeMap<String, Property>();
		tooltips = new TreeMap<String, String>();
		filteredRows = null;
		disabledRows = null;
		clearPopupMenu();
		copyItem = addPopupMenuItem("Copy Value", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyValue(getSelectedRow());
			}
		});
		copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
		copyItem.setToolTipText("Copy the value of the selected row as text to the clipboard");
		pasteItem = addPopupMenuItem("Paste Value", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (int row : getSelectedRows())
					pasteValue(row);
			}
		});
		pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
		pasteItem.setToolTipText("Paste from the clipboard to the value of selected row(s)");
		undoChangeItem = addPopupMenuItem("Undo Change", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (int row : getSelectedRows())
					undoChange(row);
			}
		});
		undoChangeItem.setToolTipText("Undo current change for selected row(s)");
		resetToDefaultItem = addPopupMenuItem("Reset to Default", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (int row : getSelectedRows())
					resetToDefault(row);
			}
		});
		resetToDefaultItem.setToolTipText("Reset value of selected row(s) to respective default value");
	}

	/**
	 * The sorter is bound to the model again so it picks up the new row count. If the filter panel
	 * exists, the recorded filter text and checkbox are restored; both setters fire the panel
	 * listeners, and updateRowFilter is then called explicitly. selectAll lets the next keystroke
	 * replace the filter text. The status field width is ceil(log10(rows))*2-1 columns: 250 rows
	 * give 3*2-1 = 5, and 1 row gives -1, raised to 1.
	 */
	public void setData(List<String[]> list) {
		getModel().setData(list);
		rowSorter.setModel(getModel());
		if (propFilter != null) {
			checkDefault.setSelected(lastPropFilter == null? false : lastHideDefaults);
			propFilter.setText(lastPropFilter != null? lastPropFilter : propFilter.getText());
			updateRowFilter();
			propFilter.selectAll();
		} else {
			refreshTableWithFilteredRows();
		}
		if (filterStatus != null)
			filterStatus.setColumns(Math.max(1, (int)Math.ceil(Math.log(list.size())/Math.log(10)) * 2 - 1));
		// Applies the stored sortable flag again to the sorter after its model was reset.
		setSortable(sortable);
	}

	/**
	 * Works on a view row; a key without a default gets the empty string.
	 */
	protected void resetToDefault(int row) {
		if (row >= 0) {
			String key = (String)getValueAt(row, 0);
			setValueAt(getDefaultValue(key), row, 1);
		}
	}

	/**
	 * Restores the value recorded in originalValues, or the empty string if there is none.
	 */
	protected void undoChange(int row) {
		if (row >= 0) {
			String key = (String)getValueAt(row, 0);
			setValueAt(getOriginalValue(key), row, 1);
		}
	}

	/**
	 * Setting a new RowFilter makes the sorter filter every row again at once, so this is also how
	 * changes to filteredRows or disabledRows are made visible.
	 */
	protected void refreshTableWithFilteredRows() {
		rowSorter.setRowFilter(new RowFilter<PropertyModel, Integer>() {
			@Override public boolean include(Entry<? extends PropertyModel, ? extends Integer> entry) {
				return isRowFilterInclude(entry);
			}
		});
		updateFilterStatus();
	}

	/**
	 * The entry identifier is the model row index, so both sets hold model indices, not view rows.
	 * A disabled row stays hidden even if filteredRows contains it, and a null filteredRows lets
	 * every other row through.
	 */
	protected boolean isRowFilterInclude(RowFilter.Entry<? extends PropertyModel, ? extends Integer> entry) {
		if (disabledRows != null
				&& disabledRows.contains(entry.getIdentifier()))
			return false;

		return filteredRows == null ? true : filteredRows.contains(entry.getIdentifier());
	}

	/**
	 * Until this runs, propFilter, checkDefault and clearFilter are null. updateRowFilter then
	 * does nothing, and setData falls back to refreshTableWithFilteredRows.
	 */
	public JPanel createPropertyFilterPanel() {
		JPanel propFilterPanel = new JPanel(new BorderLayout());
		JPanel westPanel = new JPanel();
		westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.X_AXIS));
		JLabel defLabel = new JLabel("Hide defaults: ");
		westPanel.add(defLabel, BorderLayout.WEST);
		checkDefault = new JCheckBox();
		checkDefault.setToolTipText("hide properties with unchanged default values");
		checkDefault.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateRowFilter();
			}
		});
		defLabel.setToolTipText(checkDefault.getToolTipText());
		westPanel.add(checkDefault);

		westPanel.add(new JSeparator(JSeparator.VERTICAL));

		JLabel filterLabel = new JLabel(" Filter: ");
		westPanel.add(filterLabel, BorderLayout.WEST);
		propFilterPanel.add(westPanel, BorderLayout.WEST);
		propFilter = new JTextField();
		propFilter.setToolTipText("filter rows based on contained text");
		filterLabel.setToolTipText(propFilter.getToolTipText());
		propFilterPanel.add(propFilter);
		// Inserts and removals in the text refilter the table on every keystroke.
		propFilter.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) { updateRowFilter(); }
			public void insertUpdate(DocumentEvent e) { updateRowFilter(); }
			public void changedUpdate(DocumentEvent e) {
				throw new UnsupportedOperationException("Not supported yet.");
			}
		});

		JPanel eastPanel = new JPanel();
		eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.X_AXIS));
		clearFilter = new DialogUtils.BasicAction("Clear Filter", "clear the filter text",
				"cancel.png") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				propFilter.setText("");
			}
		};
		// Stays disabled until updateRowFilter sees non-empty text with an active filter.
		clearFilter.setEnabled(false);
		JButton clearButton = DialogUtils.createToolBarButton(clearFilter);
		clearButton.setPreferredSize(new Dimension(18, 15));
		eastPanel.add(clearButton);
		propFilterPanel.add(eastPanel, BorderLayout.EAST);
		return propFilterPanel;
	}

	/**
	 * The subclass sets filteredRows in setRowFilter. The yellow highlights appear only when it
	 * left filteredRows non-null, so an empty text or unchecked box with a null result shows the
	 * normal colors.
	 */
	public void updateRowFilter() {
		if (propFilter != null) {
			String text = propFilter.getText().trim();
			boolean hideDefaults = checkDefault.isSelected();
			setRowFilter(text, hideDefaults);
			if (filteredRows != null && !text.isEmpty()) {
				propFilter.setBackground(Color.YELLOW);
				clearFilter.setEnabled(true);
			} else {
				propFilter.setBackground(SystemColor.text);
				clearFilter.setEnabled(false);
			}
			if (filteredRows != null && hideDefaults) {
				checkDefault.setBackground(Color.YELLOW);
			} else {
				checkDefault.setBackground(SystemColor.control);
			}
			updateFilterStatus();
		}
	}

	/**
	 * Disabled rows are left out of the total. For example, 40 model rows with 5 disabled and 12
	 * visible show "12/35".
	 */
	public void updateFilterStatus() {
		if (filterStatus != null) {
			int disabled = disabledRows == null? 0 : disabledRows.size();
			int visibleRows = getRowCount();
			int allRows = getModel().getRowCount() - disabled;
			filterStatus.setText(visibleRows + "/" + allRows);
			filterStatus.setToolTipText("showing " + visibleRows + " of " + allRows + " row(s)");
		}
	}

	public abstract void setRowFilter(String text, boolean hideDefaults);

	/**
	 * Creates the set lazily and refilters only when something is actually added.
	 */
	public void addDisabledRows(Set<Integer> disabled) {
		if (disabled != null && !disabled.isEmpty()) {
			if (disabledRows == null)
				disabledRows = new HashSet<Integer>();
			disabledRows.addAll(disabled);
			refreshTableWithFilteredRows();
		}
	}

	/**
	 * An emptied set goes back to null, so isRowFilterInclude skips the disabled check again.
	 */
	public void removeDisabledRows(Set<Integer> disabled) {
		if (disabled != null && !disabled.isEmpty()
				&& disabledRows != null) {
			disabledRows.removeAll(disabled);
			if (disabledRows.isEmpty())
				disabledRows = null;
			refreshTableWithFilteredRows();
		}
	}

	public Property getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * The cast is unchecked. The caller's E is not verified, and any key whose property is not a
	 * ListProperty yields null.
	 */
	public <E> ListProperty<E> getListProperty(String key) {
		Property property = properties.get(key);
		if (property instanceof ListProperty) {
			return (ListProperty<E>)property;
		}
		return null;
	}

	/**
	 * Builds an HTML fragment: description, a blank line, then "Default value", then "Category" on
	 * a new line. Each part is added only when present, so a key with only a category gives just
	 * the category line. With nothing to show it returns null, and no tooltip appears.
	 */
	public String getTooltip(String key) {
		StringBuilder sb = new StringBuilder();
		String tip = tooltips == null?  null : tooltips.get(key);
		String defaultValue = defaultValues == null? null : defaultValues.get(key);
		Property property = getProperty(key);
		if (tip != null) {
			sb.append(tip);
		}
		if (defaultValue != null) {
			if (sb.length() > 0) sb.append("<br><br>");
			sb.append("<b>Default value:</b> ").append(defaultValue);
		}
		if (property != null && StringUtils.isNotEmpty(property.getCategory())) {
			if (sb.length() > 0) sb.append("<br>");
			sb.append("<b>Category:</b> ").append(property.getCategory());
		}
		return sb.length() == 0? null : sb.toString();
	}

	public String formatTooltip(String key) {
		return DialogUtils.formatTooltip(key, getTooltip(key));
	}

	/**
	 * Uses the selected view row to find the key.
	 */
	public Property getCurrentProperty() {
		String key = (String)getValueAt(getSelectedRow(), 0);
		return getProperty(key);
	}

	/**
	 * Searches model data, so keys in filtered-out rows are still found. Category rows are passed
	 * over, so a category name never matches.
	 */
	public String getPropertyValueForKey(String keyToFind) {
		for (int i = 0; i < getModel().getRowCount(); i++) {
			String value = getModel().getData()[i][1];
			if (isPropertyRow(value)) {
				String key = getModel().getData()[i][0];
				if (keyToFind.equals(key))
					return value;
			}
		}
		return null;
	}

	/**
	 * Called from the constructor.
	 */
	public void initListener() {
		addKeyListener(new KeyAdapter() {
			@Override public void keyPressed(KeyEvent e) { AbstractPropertyTable.this.keyPressed(e); }
		});
		// bring focus to value column when row is selected
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override public void valueChanged(ListSelectionEvent e) {
				if (getSelectedColumn() != 1)
					setColumnSelectionInterval(1, 1);
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				checkForPopup(e);
			}
			@Override
			public void mouseReleased(MouseEvent e) {
				checkForPopup(e);
			}
			// Both press and release are checked because platforms raise the popup trigger on
			// different events. No menu is shown while it has no items.
			private void checkForPopup(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
					if (popup.getComponentCount() > 0) {
						int row = rowAtPoint(e.getPoint());
						if (AbstractPropertyTable.this.checkForPopup(row, e.isControlDown())) {
							popup.show(e.getComponent(), e.getX(), e.getY());
						}
					}
				}
			}
		});
	}

	/**
	 * The same key is applied to each selected row in turn.
	 */
	protected void keyPressed(KeyEvent e) {
		for (int row : getSelectedRows())
			keyPressed(row, e);
	}

	/**
	 * Ctrl+V and Ctrl+C are handled before the editor checks, so they work for any editor type.
	 */
	protected void keyPressed(int row, KeyEvent e) {
		if (row < 0 || !isCellEditable(row, 1)) return;
    	TableCellEditor editor = getCellEditor(row, 1);
		if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_V) {
			// paste clipboard content
			pasteValue(row);
		} else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_C) {
			copyValue(row);
		} else if (editor instanceof DefaultCellEditor) {
			if (Character.isLetterOrDigit(e.getKeyChar())
		    		|| e.getKeyCode() == KeyEvent.VK_SPACE
		    		|| e.getKeyCode() == KeyEvent.VK_BACK_SPACE
		    		|| e.getKeyCode() == KeyEvent.VK_MINUS
		    		|| e.getKeyCode() == KeyEvent.VK_DELETE) {
				// clear the value before typing starts
				setColumnSelectionInterval(1, 1);
	    		// For text-like editors, a printable key, space, backspace, minus or delete first
	    		// empties the value, so the edit that JTable then starts on that key begins from
	    		// an empty value. For a button-style editor, space toggles the value instead.
	    		setValueAt("", row, 1);
	    	}
		} else if (editor instanceof AbstractButtonCellEditor
				&& e.getKeyCode() == KeyEvent.VK_SPACE) {
			((AbstractButtonCellEditor)editor).toggleValue();
		}
	}

	/**
	 * Acts only when exactly one row is selected, so copying with several rows selected does
	 * nothing.
	 */
	protected void copyValue(int row) {
		if (getSelectedRows().length == 1) {
			Object value = getValueAt(row, 1);
			DialogUtils.copyAsTextToClipboard(value);
		}
	}

	/**
	 * Nothing happens when the clipboard has no text, and category rows are never overwritten.
	 */
	protected void pasteValue(int row) {
		String data = DialogUtils.pasteAsTextFromClipboard();
		if (data != null
				&& isPropertyRow((String)getValueAt(row, 1))) {
			setValueAt(data, row, 1);
		}
	}

	/**
	 * A right-click on an unselected row selects it first; with Ctrl held, it is added to the
	 * selection. All items are disabled first and enabled again only on editable tables, so a
	 * read-only table still shows the menu with every item greyed out. The paste caption previews
	 * the clipboard text, capped at 15 characters: a 20-character text shows its first 12
	 * characters plus "...". It returns true only when the menu should be shown.
	 */
	protected boolean checkForPopup(int row, boolean controlDown) {
		if (row >= 0) {
			if (!isRowSelected(row)) {
				if (controlDown)
					addRowSelectionInterval(row, row);
				else
					setRowSelectionInterval(row, row);
			}
			if (popup.isEnabled()) {
				copyItem.setEnabled(false);
				pasteItem.setEnabled(false);
				resetToDefaultItem.setEnabled(false);
				undoChangeItem.setEnabled(false);
				if (!isReadOnly()) {
					boolean propertyRow = isPropertyRow((String)getValueAt(row, 1));
					copyItem.setEnabled(getSelectedRowCount() == 1 && propertyRow);
					pasteItem.setText("Paste Value");
					if (propertyRow || getSelectedRowCount() > 1) {
						String clipboard = DialogUtils.pasteAsTextFromClipboard();
						if (clipboard != null) {
							pasteItem.setEnabled(true);
							// shorten to max 15 chars in total
							if (clipboard.length() > 15)
								clipboard = clipboard.substring(0, 12) + "...";
							pasteItem.setText("Paste Value \"" + clipboard + "\"");
						}
					}
					resetToDefaultItem.setEnabled(checkEnableResetToDefault());
					undoChangeItem.setEnabled(checkEnableUndoChange());
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * A value of exactly "_" marks a category header row. Any other value, including null, is a
	 * property row.
	 */
	protected boolean isCategoryRow(String value) {
		return value != null && value.equals("_");
	}

	protected boolean isPropertyRow(String value) {
		return !isCategoryRow(value);
	}

	/**
	 * Enabled if any selected property row that has a default differs from it. Rows without a
	 * default are ignored.
	 */
	protected boolean checkEnableResetToDefault() {
		for (int row : getSelectedRows()) {
			String key = (String)getValueAt(row, 0);
			if (defaultValues == null || defaultValues.get(key) == null)
				continue; // skip property without default value
			String value = (String)getValueAt(row, 1);
			if (row >= 0 && isPropertyRow(value)
				&& !isDefaultValue(key, value))
				return true;
		}
		return false;
	}

	/**
	 * Enabled if any selected row differs from its original value.
	 */
	protected boolean checkEnableUndoChange() {
		for (int row : getSelectedRows()) {
			if (isValueChangedNow(row))
				return true;
		}
		return false;
	}

	public JMenuItem addPopupMenuItem(String caption, ActionListener listener) {
		JMenuItem item = new JMenuItem(caption);
		item.addActionListener(listener);
		popup.add(item);
		return item;
	}

	public void clearPopupMenu() {
		popup.removeAll();
	}

	public void addPopupMenuSeparator() {
		popup.addSeparator();
	}

	/**
	 * When an edit of the value column starts, its text is selected so typing replaces it. Key
	 * column edits keep the caret as it is.
	 */
	public boolean editCellAt(int row, final int column, EventObject e) {
	    boolean result = super.editCellAt(row, column, e);
	    if (column > 0) {
	    	selectAll(e);
	    }
	    return result;
	}

	/**
	 * Finds the text field inside the editor: the first text component of a panel editor, or the
	 * editor component of a combo box. Editors with no text component are left unchanged.
	 */
	protected void selectAll(EventObject e) {
		Component editor = getEditorComponent();
        if (editor instanceof JPanel) {
        	for (Component c : ((JPanel)editor).getComponents())
        		if (c instanceof JTextComponent) {
        			editor = c;
        			break;
        		}
        } else if (editor instanceof JComboBox) {
        	editor = ((JComboBox<?>)editor).getEditor().getEditorComponent();
        }
        if (editor != null && editor instanceof JTextComponent) {
            if (e == null) {
                ((JTextComponent)editor).selectAll();
                return;
            }
            if (e instanceof KeyEvent) {
                ((JTextComponent)editor).selectAll();
                return;
            }
            if (e instanceof ActionEvent) {
                ((JTextComponent)editor).selectAll();
                return;
            }
            // defer selection until the mouse event has been processed
            if (e instanceof MouseEvent) {
            	// The selection waits until the mouse event has been handled, because the click
            	// would otherwise move the caret and undo it.
            	final Component ed = editor;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                    	((JTextComponent)ed).selectAll();
                    }
                });
            }
        }
	}

	/**
	 * Saves this table's filter state into the shared static fields, so the next setData on any
	 * table restores it.
	 */
	protected void trackLastPropFilter() {
		trackLastPropFilter(propFilter, checkDefault);
	}

	/**
	 * Null controls are skipped, so a table without a filter panel leaves the recorded state as it
	 * was.
	 */
	protected static void trackLastPropFilter(JTextField filter, JCheckBox hideDefaults) {
		if (filter != null) lastPropFilter = filter.getText();
		if (hideDefaults != null) lastHideDefaults = hideDefaults.isSelected();
	}

	@Override public PropertyModel getModel() {
		return (PropertyModel)super.getModel();
	}

	public void setReadOnly(boolean readOnly) {
		getModel().setReadOnly(readOnly);
	}

	public boolean isReadOnly() {
		return getModel().isReadOnly();
	}

	public Color getBackgroundDefault() {
		return getBackground();
	}

	/**
	 * Background colors by change state: the table's own background for default values, pale
	 * yellow for changed values, and yellow for changes that are not yet saved.
	 */
	public Color getBackgroundChanged() {
		return PropertyCellRenderer.PALE_YELLOW;
	}

	public Color getBackgroundChangedNow() {
		return Color.yellow;
	}

}
