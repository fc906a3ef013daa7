/*
 * Shows the row numbers of another table as a one-column row header that follows that table. The
 * inner model reads its row count from the main table on every call, so it stores no rows of its
 * own. Both tables share one selection model, and row heights are read from the main table row by
 * row. The table listens to the main table's model and its properties: model events cause a
 * refresh, and a swapped model or selection model is picked up again.
 */
package com.dalmelix.simulation.editor;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Row header for a table: shows the row numbers of the main table and follows its rows,
 * row heights and selection. With zeroBased the first row is 0.
 */
public class RowNumberTable extends JTable implements TableModelListener, PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	private final JTable main;

	public RowNumberTable(JTable main, int width, boolean zeroBased) {
		this.main = main;
		setModel(new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public int getRowCount() {
				return main.getRowCount();
			}

			@Override
			public int getColumnCount() {
				return 1;
			}

			@Override
			public String getColumnName(int column) {
				return "";
			}

			@Override
			public Object getValueAt(int row, int column) {
				// With zeroBased false, row 0 shows 1 and row 9 shows 10; with zeroBased true they
				// show 0 and 9.
				return Integer.valueOf(zeroBased ? row : row + 1);
			}
		});
		setFocusable(false);
		// Set after setModel has already built the single column, so a later structure change
		// keeps this column with its width and renderer.
		setAutoCreateColumnsFromModel(false);
		// Sharing the main table's selection model means that clicking a number selects that row
		// in the main table, and the other way round.
		setSelectionModel(main.getSelectionModel());
		setRowHeight(main.getRowHeight());
		TableColumn column = getColumnModel().getColumn(0);
		column.setPreferredWidth(width);
		column.setCellRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
				// Focus is always passed as false, so a number cell never draws a focus border.
				super.getTableCellRendererComponent(table, value, isSelected, false, row, col);
				setHorizontalAlignment(CENTER);
				// Unselected cells take the header background so the column looks like a header;
				// selected cells keep the selection colours set by the call above.
				if (!isSelected)
					setBackground(UIManager.getColor("TableHeader.background"));
				return this;
			}
		});
		// Sizes the viewport to the preferred width, so a scroll pane's row header is only as wide
		// as the number column.
		setPreferredScrollableViewportSize(getPreferredSize());
		main.getModel().addTableModelListener(this);
		main.addPropertyChangeListener(this);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	@Override
	public int getRowHeight(int row) {
		// main is still null while the JTable superclass constructor runs, so any call made then
		// falls back to the inherited height.
		return main == null ? super.getRowHeight(row) : main.getRowHeight(row);
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		// This table also listens to its own model, so the source check keeps its own refresh
		// event from firing yet another refresh.
		if (main != null && e.getSource() == main.getModel())
			((AbstractTableModel) getModel()).fireTableDataChanged();
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if ("model".equals(e.getPropertyName())) {
			((javax.swing.table.TableModel) e.getOldValue()).removeTableModelListener(this);
			main.getModel().addTableModelListener(this);
			((AbstractTableModel) getModel()).fireTableDataChanged();
		} else if ("selectionModel".equals(e.getPropertyName())) {
			// Adopting the new selection model keeps the selection shared after the main table
			// replaces its own.
			setSelectionModel(main.getSelectionModel());
		}
	}
}
