/*
 * Base class for table cell editors that edit a cell through a single button at the left of a
 * panel. Subclasses load the cell value into the button in setValue and flip it in doToggleValue.
 * A click on the button ends editing through stopCellEditing, after which the table reads
 * getCellEditorValue, which subclasses must supply.
 */
package com.dalmelix.simulation.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public abstract class AbstractButtonCellEditor<T extends AbstractButton> extends AbstractCellEditor
		implements TableCellEditor, ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;
	protected final JPanel panel;
	protected final T button;
	/**
	 * When this is true, isCellEditable rejects every event, so the table never starts editing.
	 */
	protected boolean readOnly;

	public AbstractButtonCellEditor(final T button) {
		this.panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		panel.setOpaque(true);

		this.button = button;
		button.setRequestFocusEnabled(false);
		button.setOpaque(true);
		button.addActionListener(this);

		// Placing the button at WEST keeps it at its preferred width instead of stretching it
		// across the cell.
		panel.add(button, BorderLayout.WEST);
	}

	public void setReadOnly(boolean value) {
		this.readOnly = value;
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		return !readOnly;
	}

	public abstract void setValue(Object value);

	public abstract void doToggleValue();

	public void toggleValue() {
		doToggleValue();
		// The new value is committed at once instead of waiting for the user to leave the cell.
		stopCellEditing();
	}

	public T getComponent() {
		return button;
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, boolean isSelected,
			final int row, final int column) {

		setValue(value);

		if (button != null) {
			// Panel and button take the table's selection background whatever isSelected says, so
			// the cell being edited always looks selected.
			this.panel.setBackground(table.getSelectionBackground());
			this.button.setBackground(table.getSelectionBackground());
		}

		return panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		stopCellEditing();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		stopCellEditing();
	}

}
