/*
 * Picks a Swing cell editor for a property table cell from the runtime type of that row's
 * property, and supplies the editors themselves. Each editor kind exists once per
 * PropertyCellEditor and getEditor reconfigures it on every call, so read-only mode, tooltip and
 * combo items come from the last cell it was asked for. The colour, Groovy and list editors show a
 * text field beside a button; the button opens a dialog, writes its result into the text field and
 * then ends editing, and the table takes the text field's content as the new value.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class PropertyCellEditor {
    // Editors:
    protected JCheckBox checkBox;
    protected TriStateCheckBox triStateCheckBox;
    protected JTextField textField;
    protected JComboBox<String> comboBox;
    protected JButton button;

    // Cell editors:
    protected ColorCellEditor defaultColorEditor;
    protected DefaultCellEditor defaultTextFieldEditor;
    protected CheckBoxCellEditor defaultCheckBoxEditor;
    protected DefaultCellEditor defaultComboBoxEditor;
    protected TriStateCellEditor defaultTriStateCheckBoxEditor;
    protected ListCellEditor defaultListEditor;
    protected GroovyCellEditor defaultGroovyCellEditor;

    public PropertyCellEditor() {
        checkBox = new JCheckBox();
        checkBox.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
        checkBox.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));

        triStateCheckBox = new TriStateCheckBox();
        triStateCheckBox.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
        triStateCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));

        textField = new JTextField();
        textField.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
        textField.setBorder(BorderFactory.createEmptyBorder(0, 2, 1, 0));

        comboBox = new JComboBox<String>();
        ((JTextField) comboBox.getEditor().getEditorComponent()).setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
        comboBox.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
        // Editable, so a value outside the offered items can be typed; the overridden
        // getCellEditorValue below returns that typed text.
        comboBox.setEditable(true);
        comboBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));

        button = new JButton("...");
        button.setPreferredSize(new Dimension(20, 20));
        button.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));

        defaultCheckBoxEditor = new CheckBoxCellEditor(checkBox);
        defaultTriStateCheckBoxEditor = new TriStateCellEditor(triStateCheckBox);

        defaultTextFieldEditor = new DefaultCellEditor(textField);
        // A single click starts text editing instead of the double click DefaultCellEditor
        // requires for a text field.
        defaultTextFieldEditor.setClickCountToStart(1);

        defaultComboBoxEditor = new DefaultCellEditor(comboBox) {
            private static final long serialVersionUID = 1L;

            @Override
            public Object getCellEditorValue() {
                // Returns the text in the combo's editor field, so a typed value is committed even
                // if it was never picked from the list.
                return comboBox.getEditor().getItem();
            }
        };
        defaultComboBoxEditor.setClickCountToStart(1);

        defaultListEditor = new ListCellEditor();

        defaultColorEditor = new ColorCellEditor();

        defaultGroovyCellEditor = new GroovyCellEditor();
    }

    /**
     * Returns a custom editor depending on the type of the given property.
     * 
     * @param table
     *            Property table from where this method was called.
     * @param row
     *            Row that is edited.
     * @param column
     *            Column that is edited.
     * @param readOnly
     *            If true, then the editor's property value is edited in read-only mode.
     * @return A custom editor if available.
     */
    public TableCellEditor getEditor(AbstractPropertyTable table, int row, int column, boolean readOnly) {
        // The property is found through the key in column 0 of the given row.
        String key = table.getValueAt(row, 0).toString();
        Property property = table.getProperty(key);
        
        // The order of tests decides which editor wins: a property that is both tri-state and
        // boolean gets the tri-state editor. Types not listed, and string or integer properties
        // without allowed values, fall through to the plain text field.
        if (property instanceof TriStateProperty) {
            defaultTriStateCheckBoxEditor.setReadOnly(readOnly);
            return defaultTriStateCheckBoxEditor;
        } else if (property instanceof BooleanProperty) {
            defaultCheckBoxEditor.setReadOnly(readOnly);
            return defaultCheckBoxEditor;
        } else if (property instanceof GroovyCodeProperty) {
            defaultGroovyCellEditor.setReadOnly(readOnly);
            // The tooltip is copied into the shared editor so that its dialog shows help for the
            // current key.
            defaultGroovyCellEditor.propertyTooltip = table.formatTooltip(key);
            return defaultGroovyCellEditor;
        } else if (property instanceof ListProperty) {
            defaultListEditor.setReadOnly(readOnly);
            defaultListEditor.propertyTooltip = table.formatTooltip(key);
            return defaultListEditor;
        } else if (property instanceof ColorProperty) {
            defaultColorEditor.setReadOnly(readOnly);
            return defaultColorEditor;
        } else if (property instanceof StringProperty) {
            StringProperty stringProperty = (StringProperty) property;
            String[] items = stringProperty.getAllowed();
            if (items != null && items.length != 0) {
                // Items are rebuilt on each call because one combo box serves every row; allowed
                // values "a" and "b" with other values and empty allowed give the items "a", "b"
                // and "".
                comboBox.removeAllItems();
                for (String item : items) {
                    comboBox.addItem(item);
                }
                if (stringProperty.isAllowOther() && stringProperty.allowOtherEmpty) comboBox.addItem("");
                return defaultComboBoxEditor;
            }
        } else if (property instanceof IntegerProperty) {
            IntegerProperty intProperty = (IntegerProperty) property;
            String[] items = intProperty.getAllowed();
            if (items != null && items.length != 0) {
                comboBox.removeAllItems();
                for (String item : items) {
                    comboBox.addItem(item);
                }
                return defaultComboBoxEditor;
            }
        }
        return defaultTextFieldEditor;
    }

    /**
     * Editor for property of type {@link ColorProperty}.
     */
    static class ColorCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        private static final long serialVersionUID = 1L;

        private JTextField textField;
        private JButton colorButton;
        private JPanel panel;
        private SimpleColorDialog colorDialog;
        private boolean readOnly;
        /**
         * Separator used by ColorProperty.getColorAsString when a chosen colour is written back;
         * it starts as ColorProperty.DELIMITER.
         */
        private String delimiter;

        public ColorCellEditor() {
            colorDialog = new SimpleColorDialog(null);
            colorButton = new JButton();
            colorButton.setPreferredSize(new Dimension(60, 20));
            colorButton.addActionListener(this);

            textField = new JTextField();
            textField.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
            textField.setBorder(BorderFactory.createEmptyBorder(0, 2, 1, 0));

            panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            panel.add(textField, BorderLayout.CENTER);
            panel.add(DialogUtils.createBorder(colorButton, 1, 1), BorderLayout.EAST);

            delimiter = ColorProperty.DELIMITER;
        }

        public Component getComponent() {
            return textField;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        public void setDelimiter(String delimiter) {
            this.delimiter = delimiter;
        }

        @Override
        public boolean isCellEditable(EventObject event) {
            // In read-only mode no event starts editing, so neither the text nor the button can
            // change the value.
            if (readOnly) return false;
            if (event instanceof MouseEvent) {
                // Any mouse click, even a single one, starts editing.
                return ((MouseEvent) event).getClickCount() >= 1;
            }
            return true;
        }

        @Override
        public Object getCellEditorValue() {
            return textField.getText();
        }

        @Override
        public void actionPerformed(ActionEvent arg0) {
            // The dialog starts from the button background, which getTableCellEditorComponent set
            // from the cell's parsed value.
            Color result = colorDialog.show(colorButton.getBackground());
            // A null result leaves the text and swatch as they were, but editing still ends.
            if (result != null) {
                textField.setText(ColorProperty.getColorAsString(result, delimiter));
                colorButton.setBackground(result);
            }
            // Stopping is posted to the event queue, so it runs after this action event has been
            // handled.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    stopCellEditing();
                }
            });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The value must be non-null because its text is read directly; the table shows the
            // whole panel, not only the text field.
            textField.setText(value.toString());
            colorButton.setBackground(ColorProperty.parseRGBString(value.toString()));
            textField.setOpaque(true);
            return panel;
        }
    }

    /**
     * Editor for property of type {@link GroovyCodeProperty}
     */
    static class GroovyCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        private static final long serialVersionUID = 1L;
        private final PropertyGroovyCodeEditor _editor;
        private final JTextField _textField;
        private final JButton _button;
        private final JPanel _panel;
        /**
         * Set when editing starts and read by actionPerformed, so the button relies on
         * getTableCellEditorComponent having run first.
         */
        private JTable _table;
        private String propertyTooltip;

        public GroovyCellEditor() {
            _editor = new PropertyGroovyCodeEditor(null);
            _textField = new JTextField();
            _textField.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
            _textField.setBorder(BorderFactory.createEmptyBorder(0, 2, 1, 0));

            _button = new JButton("...");
            _button.addActionListener(this);
            _button.setPreferredSize(new Dimension(20, 20));
            _button.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));

            _panel = new JPanel();
            _panel.setLayout(new BorderLayout());
            _panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            _panel.add(_textField, BorderLayout.CENTER);
            _panel.add(DialogUtils.createBorder(_button, 1, 1), BorderLayout.EAST);
        }

        @Override
        public Object getCellEditorValue() {
            return _textField.getText();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The entity comes from the table's selected row and the property from the table's
            // current property; both go to the dialog with the current text and tooltip.
            AbstractPropertyTable propertyTable = (AbstractPropertyTable) _table;
            int row = propertyTable.getSelectedRow();
            Property property = propertyTable.getCurrentProperty();
            String result = _editor.show(propertyTable.getEntity(row), (GroovyCodeProperty) property, _textField.getText(),
                    propertyTooltip);
            if (result != null) {
                _textField.setText(result);
            }
            if (result != null) {
                _textField.setText(result);
            }
            // As in the colour editor, the commit is deferred until this event has been handled.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    stopCellEditing();
                }
            });
        }

        public Component getComponent() {
            return _textField;
        }

        public void setReadOnly(boolean readOnly) {
            _editor.setReadOnly(readOnly);
        }

        @Override
        public boolean isCellEditable(EventObject event) {
            if (event instanceof MouseEvent) {
                // A mouse start needs a double click, unlike the colour and list editors.
                return ((MouseEvent) event).getClickCount() >= 2;
            }
            return true;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            _table = table;
            _textField.setText(value.toString());
            _textField.setOpaque(true);
            return _panel;
        }
    }

    /**
     * Editor for property of type {@link ListProperty}
     */
    static class ListCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        private static final long serialVersionUID = 1L;
        private final JTextField _textField;
        private final JButton _button;
        private final JPanel _panel;
        private JTable _table;

        private final PropertyListDialog _editor = new PropertyListDialog(null);
        private String propertyTooltip;

        public ListCellEditor() {
            _textField = new JTextField();
            _textField.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
            _textField.setBorder(BorderFactory.createEmptyBorder(0, 2, 1, 0));

            _button = new JButton("...");
            _button.addActionListener(this);
            _button.setPreferredSize(new Dimension(20, 20));
            _button.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));

            _panel = new JPanel();
            _panel.setLayout(new BorderLayout());
            _panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            _panel.add(_textField, BorderLayout.CENTER);
            _panel.add(DialogUtils.createBorder(_button, 1, 1), BorderLayout.EAST);
        }

        public Component getComponent() {
            return _textField;
        }

        public void setReadOnly(boolean readOnly) {
            _editor.setReadOnly(readOnly);
        }

        @Override
        public boolean isCellEditable(EventObject event) {
            if (event instanceof MouseEvent) {
                return ((MouseEvent) event).getClickCount() >= 1;
            }
            return true;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            _table = table;
            _textField.setText(value.toString());
            _textField.setOpaque(true);
            // Typing in the cell is allowed only when the dialog is not read-only; the button
            // still opens the dialog either way.
            _textField.setEditable(!_editor.readOnly);
            return _panel;
        }

        @Override
        public Object getCellEditorValue() {
            return _textField.getText();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            AbstractPropertyTable propertyTable = (AbstractPropertyTable) _table;
            int row = propertyTable.getSelectedRow();
            // The cast requires the table's current property to be a ListProperty.
            ListProperty property = (ListProperty) propertyTable.getCurrentProperty();

            // set tooltips:
            if (property instanceof PojoListProperty) {
                _editor.setTooltips(((PojoListProperty) property).getTooltips(Editor.getCurrentInstance().getCore()));
            } else {
                _editor.setTooltips(Collections.singletonList(propertyTooltip));
            }

            // set editing hint:
            String key = property.getKey();
            if (property.getEditingHint() != null) {
                // The hint function receives the table and the property, and its result is cast to
                // a String.
                _editor.setEditingHint((String) property.getEditingHint().apply(propertyTable, property));
            } else {
                _editor.setEditingHint(null);
            }

            _editor.setPropertyTable(propertyTable);

            String result = _editor.show(propertyTable.getEntity(row), property, _textField.getText());
            // The key read before the dialog is put back afterwards, so the property keeps it
            // whatever the dialog did in between.
            property.setKey(key);
            if (result != null) {
                _textField.setText(result);
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    stopCellEditing();
                }
            });
        }
    }
}
