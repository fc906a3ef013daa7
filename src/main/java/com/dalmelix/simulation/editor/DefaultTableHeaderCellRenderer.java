/*
 * Draws table header cells with the header's own colours and font and the look-and-feel header
 * border, centred vertically. The horizontal alignment comes from getHeaderHorizontalAlignment,
 * which subclasses can override per model column.
 */
package com.dalmelix.simulation.editor;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Table header renderer with the look of the table header; subclasses may change the horizontal
 * alignment per column.
 */
public class DefaultTableHeaderCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public DefaultTableHeaderCellRenderer() {
		setVerticalAlignment(SwingConstants.CENTER);
		setOpaque(false);
	}

	protected int getHeaderHorizontalAlignment(int column) {
		return SwingConstants.CENTER;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Selection and focus are passed as false so a header cell never takes the selected look
		// of a body cell.
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		JTableHeader header = table == null ? null : table.getTableHeader();
		if (header != null) {
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		// The view column is turned into the model column, so a per-column alignment stays with a
		// column the user dragged elsewhere; without a table the index is used as given.
		setHorizontalAlignment(getHeaderHorizontalAlignment(table == null ? column : table.convertColumnIndexToModel(column)));
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
