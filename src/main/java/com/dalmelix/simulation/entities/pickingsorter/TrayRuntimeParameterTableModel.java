/*
 * Presents five tray flags as a two-column table of label and checkbox value. Reads go to the
 * tray's getters, and edits are written straight through to its setters. Listeners are not stored,
 * so the table is never notified of changes made elsewhere.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class TrayRuntimeParameterTableModel implements TableModel {

	private final PickingSorterTray tray;

	private static final String[] LABELSCOLUMN = { "Description", "Value" };
	private static final String[] LABELSROW = { 
			"Occupancy status invalid",
			"Item announced", 
			"Gap error",
			"Safety bolt error",
			"General error"
	};

	public TrayRuntimeParameterTableModel(PickingSorterTray tray) {
		this.tray = tray;
	}

	@Override
	public int getRowCount() {
		return LABELSROW.length;
	}

	@Override
	public int getColumnCount() {
		return LABELSCOLUMN.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return LABELSCOLUMN[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Column indexes other than 0 and 1 yield null.
		Class<?> clazz = null;
		switch (columnIndex) {
		case 0:
			clazz = String.class;
			break;
		case 1:
			clazz = Boolean.class;
			break;
		}
		return clazz;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 1;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return LABELSROW[rowIndex];
		case 1: {

			// These cases must stay in the same order as LABELSROW.
			switch (rowIndex) {
			case 0:
				return tray.isOccupancyStatusInvalid();
			case 1:
				return tray.isItemAnnounced();
			case 2:
				return tray.isGapError();
			case 3:
				return tray.isSafetyBoltError();
			case 4:
				return tray.isError();
			}
			break;
		}
		}
		// Reached for any row or column outside the defined ranges.
		return null;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 1: {
			// The cast relies on column 1 being declared as Boolean, so the editor returns a
			// Boolean.
			boolean value = (Boolean) aValue;

			switch (rowIndex) {
			case 0:
				tray.setOccupancyStatusInvalid(value);
				break;
			case 1:
				// Setting this to true also records the tray's current waypoint, just like the
				// sorter's own call does.
				tray.setItemAnnounced(value);
				break;
			case 2:
				tray.setGapError(value);
				break;
			case 3:
				tray.setSafetyBoltError(value);
				break;
			case 4:
				tray.setError(value);
				break;
			}
			break;
		}
		}

	}

	@Override
	public void addTableModelListener(TableModelListener l) {

	}

	@Override
	public void removeTableModelListener(TableModelListener l) {

	}

}
