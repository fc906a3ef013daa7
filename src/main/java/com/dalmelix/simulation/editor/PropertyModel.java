package com.dalmelix.simulation.editor;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Two-column key/value model of the property tables. A row whose value is "_" is a category row.
 * Only the value column of property rows is editable, and only when not read-only.
 */
public class PropertyModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final String[] columnNames;
	private String[][] data = new String[0][];
	private boolean readOnly;

	public PropertyModel(String header, boolean readOnly) {
		this.columnNames = new String[] { header, "Value" };
		this.readOnly = readOnly;
	}

	public String[][] getData() {
		return data;
	}

	public void setData(List<String[]> list) {
		data = list.toArray(new String[list.size()][]);
		fireTableDataChanged();
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public int getRowCount() {
		return data.length;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return data[row][column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 1 && !readOnly && !"_".equals(data[row][1]);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		data[row][column] = value == null ? null : value.toString();
		fireTableCellUpdated(row, column);
	}
}
