/*
 * Presents a sorter's drop-off groups as a three-column Swing table: group number, the function
 * point numbers of the group's chutes, and an editable overfilled flag. The row list is copied
 * from the sorter's group map once, in the constructor, and sorted ascending by group number, so
 * groups added afterwards do not show up. Editing the flag writes straight to the group, then asks
 * the sorter to re-evaluate its status while holding the core's mutex.
 */
package com.dalmelix.simulation.entities.pickingsorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class DropOffGroupTableModel implements TableModel {
	private final PickingSorter pickingSorter;
	private final List<PickingSorterDropOffGroup> dropOffGroups;
	
	public DropOffGroupTableModel(PickingSorter pickingSorter) {
		super();
		this.pickingSorter = pickingSorter;
		// Rows are a snapshot of the map's values in ascending group-number order, e.g. groups 3,
		// 1, 2 become rows 0, 1, 2 holding groups 1, 2, 3.
		this.dropOffGroups = new ArrayList<PickingSorterDropOffGroup>(pickingSorter.getDropOffGroups().values());
		Collections.sort(this.dropOffGroups, new Comparator<PickingSorterDropOffGroup>() {
			@Override
			public int compare(PickingSorterDropOffGroup o1, PickingSorterDropOffGroup o2) {
				return o1.getGroupNumber()-o2.getGroupNumber();
			}
		});				
	}
	
	public void addTableModelListener(TableModelListener l) {
	}

	public void removeTableModelListener(TableModelListener l) {
	}

	public int getRowCount() {
		return dropOffGroups.size();
	}

	public int getColumnCount() {
		return 3;
	}

	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return "Group Number";
		case 1:
			return "Chutes";
		case 2:
			return "Overfilled";
		default:
			break;
		}
		return "-";
	}

	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return Integer.class;
		case 1:
			return String.class;
		case 2:
			return Boolean.class;
		default:
			return String.class;
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex==2;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		PickingSorterDropOffGroup dropOffGroup = dropOffGroups.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return dropOffGroup.getGroupNumber();
		case 1: {
			// Builds the chute column text from each chute's function point number in the group's
			// order, e.g. chutes 12 and 15 render as "[12, 15]".
			ArrayList<Integer> chuteNumbers = new ArrayList<Integer>();
			for (PickingSorterChute chute: dropOffGroup.getChutes()) {
				chuteNumbers.add(chute.getFunctionPointNumber());
			}
			return chuteNumbers.toString();
		}
		case 2:
			return dropOffGroup.isOverfilled();
		default:
			break;
		}
		return "-";
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		PickingSorterDropOffGroup dropOffGroup = dropOffGroups.get(rowIndex);
		if (columnIndex==2) {
			// Only column 2 is editable, so the value here is the Boolean produced for that
			// column.
			dropOffGroup.setOverfilled((Boolean) aValue);
			// The status request runs inside the core mutex so it is serialized with other code
			// holding that lock.
			synchronized(pickingSorter.getCore().getMutex()) {
				pickingSorter.handleStatusRequest(0);
			}
		}
	}
}
