/*
 * A single-selection Swing table whose columns share one editable flag per column, with hover
 * tooltips per column, an optional right-click popup menu and helpers that move, insert and remove
 * rows. Each row-changing helper first calls apply(), which ends any active cell edit before the
 * model changes. Cells whose value is a BasicTableIcon are drawn as a centred coloured square.
 * When a ListProperty is set, the rows can be filled from a delimited string and written back to
 * one.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.StringUtils;

public class BasicTable extends JTable {
	private static final long serialVersionUID = 1L;

	public static final BasicTableIcon ICON_GRAY = new BasicTableIcon(Color.GRAY, 12, 12);

	public static final BasicTableIcon ICON_GREEN = new BasicTableIcon(Color.GREEN, 12, 12);

	public static final BasicTableIcon ICON_RED = new BasicTableIcon(Color.RED, 12, 12);

	public static final BasicTableIcon ICON_YELLOW = new BasicTableIcon(Color.YELLOW, 12, 12);

	public static final BasicTableIcon ICON_BLUE = new BasicTableIcon(Color.BLUE, 12, 12);

	/**
	 * Editability comes from the outer table's editables array, so it follows setEditable and
	 * clear(editable, columns) and is looked up by model column index.
	 */
	class BasicTableModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return editables[columnIndex];
		}
	}

	/**
	 * Draws a solid rectangle of the given colour and size; the table uses the shared ICON_*
	 * instances as status markers inside cells.
	 */
	public static class BasicTableIcon implements Icon {
		private final Color color;

		private final int w;

		private final int h;

		public BasicTableIcon(Color color, int w, int h) {
			this.color = color;
			this.w = w;
			this.h = h;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(Color.black);
			g.drawRect(x, y, getIconWidth(), getIconHeight());

			g.setColor(color);
			g.fillRect(x, y, getIconWidth(), getIconHeight());
		}

		@Override
		public int getIconWidth() {
			return w;
		}

		@Override
		public int getIconHeight() {
			return h;
		}
	}

	private DefaultTableModel model;

	private final JPopupMenu popup;

	/**
	 * One flag per model column, so its length equals the column count given to the constructor or
	 * to clear; setEditable and isCellEditable throw for an index outside it.
	 */
	private boolean[] editables;

	private ListProperty<? extends Object> listProperty;

	/**
	 * Starts as a copy of the column names, so a header tooltip defaults to the column's own name
	 * until setTooltips replaces the list.
	 */
	private List<String> tooltips;

	private final PropertyListCellRenderer propertyListCellRender = new PropertyListCellRenderer();

	private final PropertyListCellEditor propertyListCellEditor = new PropertyListCellEditor();

	public BasicTable(String... columns) {
		this(false, columns);
	}

	public BasicTable(boolean editable, String... columns) {
		super();

		model = new BasicTableModel();

		tooltips = new ArrayList<String>(columns.length);
		for (String column : columns) {
			model.addColumn(column);
			tooltips.add(column);
		}

		popup = new JPopupMenu();

		editables = new boolean[columns.length];
		for (int i = 0; i < editables.length; i++)
			editables[i] = editable;

		// A plain text field with a small font and a thin border becomes the default editor for
		// every Object column.
		JTextField textField = new JTextField();
		textField.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		textField.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 0));
		setDefaultEditor(Object.class, new DefaultCellEditor(textField));

		setModel(model);

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFillsViewportHeight(true);

		getTableHeader().setReorderingAllowed(false);

		// Swing's client property that ends the cell edit when the table loses focus, so a
		// half-typed value is not left in an open editor.
		putClientProperty("terminateEditOnFocusLost", true);

		initListener();
	}

	@Override
	public DefaultTableModel getModel() {
		return model;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return propertyListCellRender;
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		// The flag is passed with the cell so the shared editor can choose how to edit it; the
		// column index is assumed to be in the model's range.
		return propertyListCellEditor.getEditor(this, row, column, editables[column]);
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new JTableHeader(columnModel) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getToolTipText(MouseEvent e) {
				// The x position gives a view column index, which is mapped to the model index
				// before the tooltip list is read. A drag or a hidden column can make these
				// differ.
				int index = columnModel.getColumnIndexAtX(e.getPoint().x);
				if (index < 0)
					return null;
				int realIndex = columnModel.getColumn(index).getModelIndex();
				// Returns a tooltip only when the list holds an entry for that column; a shorter
				// list gives no tooltip for the later columns.
				if (tooltips != null && tooltips.size() >= realIndex + 1) {
					String columnName = model.getColumnName(realIndex);
					return DialogUtils.formatTooltip(columnName, tooltips.get(realIndex));
				}
				return null;
			}
		};
	}

	public void initListener() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				checkForPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				checkForPopup(e);
			}

			// Runs on both press and release because platforms differ on which event is the popup
			// trigger. It does nothing unless the menu has items, and it selects the row under the
			// pointer first so that menu actions see it.
			private void checkForPopup(MouseEvent e) {
				if ((SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())) {
					if (popup.getComponentCount() > 0) {
						int row = rowAtPoint(e.getPoint());
						if (row >= 0) {
							setRowSelectionInterval(row, row);
						} else {
							clearSelection();
						}
						if (popup.isEnabled()) {
							onShowPopupMenu(e);
						}
					}
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click counts only when some row is already selected, and then the row
				// under the pointer is passed on; clicks below the last row give -1 and are
				// ignored.
				if (e.getClickCount() == 2 && BasicTable.this.getSelectedRow() >= 0) {
					int row = rowAtPoint(e.getPoint());
					if (row >= 0) {
						onRowDoubleClicked(row);
					}
				}
			}
		});
	}

	/**
	 * Show Row is enabled only while a row is selected. The menu opens at the click point within
	 * the clicked component.
	 */
	public void onShowPopupMenu(MouseEvent e) {
		if (showRowItem != null)
			showRowItem.setEnabled(getSelectedRow() >= 0);
		popup.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Empty hook; subclasses override it to react to a double click on a row.
	 */
	public void onRowDoubleClicked(int row) {

	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		try {
			Component component = super.prepareRenderer(renderer, row, column);
			Object valueAt = getValueAt(row, column);
			// A non-icon value keeps the default renderer's component; an icon value is drawn with
			// the shared label instead.
			if (!(valueAt instanceof BasicTableIcon)) {
				return component;
			}
			label.setIcon((BasicTableIcon) valueAt);
		} catch (Exception e) {
			// Any exception while preparing the renderer gives null instead of a component.
			return null;
		}
		return label;
	}

	public JMenuItem addPopupMenuItem(String caption, ActionListener listener) {
		JMenuItem menuItem = new JMenuItem(caption);
		menuItem.addActionListener(listener);
		popup.add(menuItem);
		return menuItem;
	}

	public void clearPopupMenu() {
		popup.removeAll();
		showRowItem = null;
	}

	public void addPopupMenuSeparator() {
		popup.addSeparator();
	}

	public void setEditable(int col, boolean editable) {
		editables[col] = editable;
	}

	/**
	 * Rows 1 through the last move up one place; row 0 and indices out of range are ignored.
	 */
	public void up(int row) {
		apply();
		if (row > 0 && row <= getRowCount() - 1)
			moveRow(row, row, row - 1);
	}

	/**
	 * Rows 0 through the second to last move down one place; in a 5-row table, row 4 stays where
	 * it is.
	 */
	public void down(int row) {
		apply();
		if (row >= 0 && row < getRowCount() - 1)
			moveRow(row, row, row + 1);
	}

	public void moveRow(int start, int end, int to) {
		apply();
		model.moveRow(start, end, to);
	}

	public void addRow(Object... row) {
		apply();
		model.addRow(row);
	}

	public void addRowAt(int pos, Object... row) {
		apply();
		model.insertRow(pos, row);
	}

	public void removeRow(int row) {
		apply();
		model.removeRow(row);
	}

	public void removeSelectedRows(boolean setNewSelected) {
		apply();
		// Indices are sorted in descending order so that removing one row does not shift the
		// indices still waiting to be removed. For a selection of 2 and 5, row 5 goes first and
		// then row 2.
		List<Integer> sorted = Arrays.stream(getSelectedRows()).boxed().sorted(Collections.reverseOrder())
				.collect(Collectors.toList());
		if (!sorted.isEmpty()) {
			sorted.forEach(rowIndex -> removeRow(rowIndex));
			if (setNewSelected) {
				// The last entry is the smallest removed index. With 2 and 5 removed from 8 rows,
				// row 2 is selected again. If that index is now past the end, the new last row is
				// selected, and nothing is selected when the table is empty.
				int row = sorted.get(sorted.size() - 1);
				if (row >= getRowCount() && row > 0)
					setRowSelectionInterval(getRowCount() - 1, getRowCount() - 1);
				else if (getRowCount() > 0)
					setRowSelectionInterval(row, row);
			}
		}
	}

	public void setRowCount(int count) {
		apply();
		model.setRowCount(count);
	}

	public void clear(boolean editable, String... columns) {
		clear(editable, Arrays.asList(columns));
	}

	/**
	 * Builds a new model and resets every editable flag without ending an edit first. The tooltip
	 * list is kept as it is.
	 */
	public void clear(boolean editable, List<String> columns) {
		model = new BasicTableModel();
		for (String column : columns) {
			model.addColumn(column);
		}
		editables = new boolean[columns.size()];
		for (int i = 0; i < editables.length; i++)
			editables[i] = editable;
		setModel(model);
	}

	public void clear() {
		apply();
		model.setRowCount(0);
	}

	/**
	 * editingCanceled removes the active editor without storing its value in the model. The row
	 * helpers call this first so the editor is gone before row indices change.
	 */
	public void apply() {
		editingCanceled(null);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The menu is enabled again on every call, whatever the argument.
		popup.setEnabled(true);

		// Show Row is added once per menu. Disabling the table first empties the menu, so only
		// Show Row is left, and clearPopupMenu resets the field so a later call adds it again.
		if (showRowItem == null) {
			if (!enabled)
				clearPopupMenu();
			if (popup.getComponentCount() > 0) {
				popup.addSeparator();
			}

			showRowItem = addPopupMenuItem("Show Row...", new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					showRow(getSelectedRow());
				}
			});
		}

		super.setEnabled(enabled);
	}

	private JMenuItem showRowItem;

	/**
	 * Builds HTML with one bold "name: value" line per model column. The column's tooltip follows
	 * when it holds more than the column name, and the result opens in an information dialog.
	 */
	protected void showRow(int row) {
		if (row >= 0) {
			StringBuilder b = new StringBuilder();
			for (int col = 0; col < model.getColumnCount(); col++) {
				String columnName = model.getColumnName(col);
				b.append("<b>");
				b.append(columnName);
				b.append("</b>: ");
				b.append(model.getValueAt(row, col));
				b.append("<br>");
				if (tooltips != null && col < tooltips.size()) {
					String tip = tooltips.get(col);
					if (tip != null) {
						// The column name is cut from the start of the tooltip, so a tooltip that
						// equals the name adds nothing. For column "Speed" with tooltip "Speed in
						// m/s", the text " in m/s" is shown.
						tip = stripStart(tip, columnName);
						if (!tip.isEmpty()) {
							b.append(StringUtils.capitalize(tip));
							b.append("<br><br>");
						}
					}
				}
			}

			DialogUtils.showExtendedInformationMessageHtml(null, "Show row...", b.toString(), 600, 300);
		}
	}

	/**
	 * Each token is tried in order against whatever the earlier tokens left. An exact match gives
	 * the empty string at once.
	 */
	protected String stripStart(String string, String... tokens) {
		for (String token : tokens) {
			if (string.startsWith(token)) {
				if (token.length() == string.length())
					return "";
				string = string.substring(token.length());
			}
		}
		return string;
	}

	/**
	 * Auto-resize is switched off so the preferred widths stay. Each width comes from the header
	 * only plus margin on both sides; a header 40 pixels wide with margin 5 gives 50.
	 */
	public void fitTableColumnSize(int margin) {
		setAutoResizeMode(AUTO_RESIZE_OFF);
		for (int i = 0; i < getColumnCount(); i++) {
			TableColumn column = getColumnModel().getColumn(i);

			TableCellRenderer renderer = column.getHeaderRenderer();
			if (renderer == null)
				renderer = getTableHeader().getDefaultRenderer();
			Component comp =
					renderer.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, 0, 0);
			int width = comp.getPreferredSize().width + 2 * margin;

			column.setPreferredWidth(width);
		}
	}

	public void setTooltips(List<String> tooltips) {
		this.tooltips = tooltips;
	}

	public void setListProperty(ListProperty<? extends Object> listProperty) {
		this.listProperty = listProperty;
	}

	public ListProperty<? extends Object> getListProperty() {
		return listProperty;
	}

	/**
	 * String.split reads both delimiters as regular expressions. Parsed rows are added after any
	 * existing rows, and ListProperty turns each row's fields into an element and then into row
	 * values.
	 */
	public void setTableDataFromString(String value) {
		if (listProperty != null && value != null && !value.isEmpty()) {
			String[] rows = value.split(listProperty.getElementDelimiter());
			for (String row : rows) {
				String cols[] = row.split(listProperty.getFieldDelimiter());
				Object element = listProperty.toElement(cols);
				addRow(listProperty.toRow(element));
			}
		}
	}

	/**
	 * Each cell value is followed by the field delimiter and each row by the element delimiter. A
	 * 2x2 table with ";" and "|" gives "a;b;|c;d;|". When this is read back, split drops the
	 * trailing empty piece.
	 */
	public String getTableDataAsString() {
		StringBuilder builder = new StringBuilder();
		if (listProperty != null) {
			for (int i = 0; i < getRowCount(); i++) {
				for (int j = 0; j < getColumnCount(); j++) {
					// Calls toString on every cell, so a null cell value throws.
					builder.append(getValueAt(i, j).toString());
					builder.append(listProperty.getFieldDelimiter());
				}
				builder.append(listProperty.getElementDelimiter());
			}
		}
		return builder.toString();
	}

	/**
	 * Ends editing through the editor returned for the selected cell; with no selected row or
	 * column nothing happens.
	 */
	public void stopCellEditing() {
		int row = getSelectedRow();
		int col = getSelectedColumn();
		if ((row != -1) && (col != -1)) {
			TableCellEditor editor = getCellEditor(row, col);
			if (editor != null) {
				editor.stopCellEditing();
			}
		}
	}

	/**
	 * One label is reused for every icon cell, so each renderer call overwrites its icon.
	 */
	private final JLabel label = new JLabel("", JLabel.CENTER);

	@Override
	public boolean editCellAt(int row, int column, EventObject e) {
		// The editor is installed first, then its text is selected so that typing replaces the old
		// value.
		boolean result = super.editCellAt(row, column, e);
		selectAll(e);
		return result;
	}

	/**
	 * Finds the text part of the editor: the first text component inside a panel, or the editing
	 * field of a combo box. Any other editor that is not a text component is left alone.
	 */
	private void selectAll(EventObject e) {
		final Component editor = getEditorComponent();
		Component ed = editor;
		if (editor instanceof JPanel) {
			for (Component c : ((JPanel) editor).getComponents()) {
				if (c instanceof JTextComponent) {
					ed = c;
					break;
				}
			}
		} else if (editor instanceof JComboBox) {
			ed = ((JComboBox<?>) editor).getEditor().getEditorComponent();
		}

		if (ed == null || !(ed instanceof JTextComponent)) {
			return;
		}
		// No event, a key or an action selects everything at once.
		if (e == null) {
			((JTextComponent) ed).selectAll();
		} else if (e instanceof KeyEvent) {
			((JTextComponent) ed).selectAll();
		} else if (e instanceof ActionEvent) {
			((JTextComponent) ed).selectAll();
		} else if (e instanceof MouseEvent) {
			// For a mouse click, selection is delayed until the queued events have run, so it
			// happens after the click's own handling in the new editor.
			final Component textEditor = ed;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					((JTextComponent) textEditor).selectAll();
				}
			});
		}
	}
}
