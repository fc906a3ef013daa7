/*
 * Chooses the editor for a cell of a list-property table from the kind of list property and the
 * column. All editors share the widgets created in the constructor, and getEditor refills the
 * single combo box with the allowed values each time it returns the combo editor. Lookup order is
 * check box, color, combo from allowed values, then the column's own editor, then a plain text
 * field.
 */
package com.dalmelix.simulation.editor;

import java.awt.Dimension;
import java.awt.Font;
import java.lang.reflect.Field;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class PropertyListCellEditor
{
	protected JCheckBox checkBox;
	protected JTextField textField;
	protected JComboBox<String> comboBox;
	protected JButton button;

	protected PropertyCellEditor.ColorCellEditor defaultColorEditor;
	protected DefaultCellEditor defaultTextFieldEditor;
	protected CheckBoxCellEditor defaultCheckBoxEditor;
	protected DefaultCellEditor defaultComboBoxEditor;

	public PropertyListCellEditor()
	{
		checkBox = new JCheckBox();
		checkBox.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		checkBox.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));

		textField = new JTextField();
		textField.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		textField.setBorder(BorderFactory.createEmptyBorder(0, 2, 1, 0));

		comboBox = new JComboBox<String>();
		((JTextField) comboBox.getEditor().getEditorComponent()).setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
		comboBox.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		comboBox.setEditable(true);
		comboBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));

		button = new JButton("...");
		button.setPreferredSize(new Dimension(20, 20));
		button.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));

		defaultCheckBoxEditor = new CheckBoxCellEditor(checkBox);
		defaultTextFieldEditor = new DefaultCellEditor(textField);
		// Editing starts on a single click instead of the default double click.
		defaultTextFieldEditor.setClickCountToStart(1);

		// Returns the combo's editor text instead of the selected item, so text typed into the
		// editable combo is committed as well as picked values.
		defaultComboBoxEditor = new DefaultCellEditor(comboBox)
		{
			private static final long serialVersionUID = 1L;

			public Object getCellEditorValue()
			{
				return comboBox.getEditor().getItem();
			}
		};

		defaultComboBoxEditor.setClickCountToStart(1);

		defaultColorEditor = new PropertyCellEditor.ColorCellEditor();
		defaultColorEditor.setDelimiter(".");
	}

	/**
	 * Example: a POJO column whose string annotation allows three values gets the combo with those
	 * three, plus an empty entry when allowOther and allowOtherEmpty are both set; a null or empty
	 * allowed list falls through to the column's own editor or the text field.
	 */
	public TableCellEditor getEditor(BasicTable table, int row, int column, boolean readOnly)
	{
		if (table.getListProperty() instanceof PojoListProperty)
		{
			PojoListProperty pojoListProperty = (PojoListProperty) table.getListProperty();
			if (pojoListProperty.isBooleanProperty(column)) return defaultCheckBoxEditor;
			if (pojoListProperty.isColorProperty(column)) return defaultColorEditor;

			com.dalmelix.simulation.properties.StringProperty annotation = pojoListProperty.getStringProperty(column);

			if (annotation != null)
			{
				// The column index is used directly as an index into the sorted declared fields,
				// so table columns must follow that field order.
				String[] items = pojoListProperty.getAllowed(pojoListProperty.getFieldName((Field) pojoListProperty.getSortedDeclaredFields().get(column)));

				if (items != null && items.length != 0)
				{
					// The combo is shared, so items left from an earlier cell are cleared before
					// this cell's allowed values are added.
					comboBox.removeAllItems();
					for (String item : items) comboBox.addItem(item);
					if (annotation.allowOther() && annotation.allowOtherEmpty()) comboBox.addItem("");
					return defaultComboBoxEditor;
				}
			}
		}
		else if (table.getListProperty() instanceof StringListProperty)
		{
			StringListProperty property = (StringListProperty) table.getListProperty();
			String[] items = property.getAllowed();

			if (items != null && items.length != 0)
			{
				comboBox.removeAllItems();
				for (String item : items) comboBox.addItem(item);
				return defaultComboBoxEditor;
			}
		}

		TableColumn tableColumn = table.getColumnModel().getColumn(column);
		if (tableColumn.getCellEditor() != null) return tableColumn.getCellEditor();
		return defaultTextFieldEditor;
	}
}
