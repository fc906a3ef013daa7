/*
 * Shows a modal dialog that edits one list-valued property as rows of a table and hands back the
 * edited text. show() loads the serialized value into the table, sets up the read-only or editable
 * mode, builds the popup menu and then blocks in setVisible(true) until ok() or cancel() hides the
 * dialog. ok() validates every row through the property and stores the table serialized back to a
 * string in result. cancel(), Escape and the window close button all set result to null. The popup
 * menu actions and Ctrl+V change the table rows, and each one then calls
 * refreshPopupMenuEnableDisable() so the items follow the property's row-count rules.
 */
package com.dalmelix.simulation.editor;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

import org.apache.commons.lang3.tuple.Pair;

public class PropertyListDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private Entity entity;
	private ListProperty<?> property;
	private BasicTable table;
	private JButton okButton;
	private JButton cancelButton;
	private JMenuItem addItem;
	private JMenuItem duplicateItem;
	private JMenuItem removeItem;
	private JMenuItem upItem;
	private JMenuItem downItem;
	private JMenuItem clearItem;
	/**
	 * Menu items paired with the extended edit functions that created them, so
	 * refreshPopupMenuEnableDisable() can ask each function whether it is available for the
	 * current row count.
	 */
	private List<Pair<JMenuItem, ListPropertyEditFunctionExtended>> customItems;
	/**
	 * Holds the value show() returns: the incoming value until ok() replaces it with the table
	 * text, or null after cancel().
	 */
	private String result;
	boolean readOnly;
	private List<String> tooltips;
	private String editingHint;
	private AbstractPropertyTable propertyTable;
	
	public PropertyListDialog(JFrame parent) {
		// The dialog is modal, so setVisible(true) in show() blocks the caller until ok() or
		// cancel() hides the dialog.
		super(parent, true);
		setVisible(false);
		setLayout(new BorderLayout());

		setSize(300, 400);
		setLocationRelativeTo(parent);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		// Popup availability depends on the current selection and row count, so the items are
		// re-enabled or disabled right before the menu appears.
		table = new BasicTable(true, new String[0]) {
			
			private static final long serialVersionUID = 1L;

			public void onShowPopupMenu(MouseEvent e) {
				
				refreshPopupMenuEnableDisable();
				super.onShowPopupMenu(e);
			}
			
		};
		// Commits a cell edit that is still open when focus leaves the table, so its text is not
		// lost.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ok();
			}
			
		});
		okButton.setDefaultCapable(true);
		
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				cancel();
			}
			
		});

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel.add(okButton);
		panel.add(cancelButton);
		
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.SOUTH);
		
		getRootPane().registerKeyboardAction(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				cancel();
			}
			
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		addWindowListener(new WindowAdapter() {
			
			public void windowClosing(WindowEvent e) {
				cancel();
			}
			
		});
	}
	
	public void setEditingHint(String editingHint) {
		this.editingHint = editingHint;
	}
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	/**
	 * Returns the edited table text, or null if the user cancelled. Each call rebuilds the
	 * columns, data, key bindings and popup menu, so one dialog instance can be reused for
	 * different properties.
	 */
	public String show(Entity newEntity, ListProperty<? extends Object> newProperty, String value) {
		
		this.entity = newEntity;
		this.property = newProperty;
		this.result = value;
		
		String[] fieldNames = property.getFieldNames();
		table.clear(true, fieldNames);
		table.setTooltips(tooltips);
		table.setListProperty(property);

		// Gives about 100 pixels per column, kept between 300 and 1200: 2 fields give 300, 5 give
		// 500 and 15 give 1200. The height stays as it was.
		setSize(Math.max(300, Math.min(1200, fieldNames.length * 100)), getHeight());

		setLocationRelativeTo(getOwner());
		table.setTableDataFromString(value);

		okButton.setEnabled(!readOnly);
		if (readOnly) {
			getRootPane().setDefaultButton(cancelButton);
			// In read-only mode Enter triggers Cancel and Ctrl+Enter is removed, so neither key
			// can accept the table.
			getRootPane().unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK));
		} else {
			getRootPane().setDefaultButton(okButton);
			
			getRootPane().registerKeyboardAction(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					ok();
				}
				
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
		// This must come after okButton.setEnabled, because the menu is only built when the OK
		// button is enabled.
		setPopupMenuEditFunction();

		table.setEnabled(!readOnly);
		
		String title;
		if (entity == null) {
			title = property.getKey();
		} else {
			title = entity.getId() + ": " + property.getKey();
		}
		
		setTitle(title);
		
		// The hint is shown as an HTML info message before the dialog opens, and only in editable
		// mode.
		if (!readOnly && editingHint != null) {
			DialogUtils.showInfo("<html>" + editingHint + "</html>", this);
		}
		
		setVisible(true);
		
		return result;
	}

	/**
	 * Add and Clear depend only on the property's row-count rules. Duplicate, Remove, Up and Down
	 * also need a selected row.
	 */
	public void refreshPopupMenuEnableDisable() {
		
		boolean rowIsSelected = table.getSelectedRow() >= 0;
		
		addItem.setEnabled(property.isAddAvailable(table.getRowCount()));
		duplicateItem.setEnabled(rowIsSelected && property.isDuplicateAvailable(table.getRowCount()));
		removeItem.setEnabled(rowIsSelected && property.isRemoveAvailable(table.getRowCount()));
		upItem.setEnabled(rowIsSelected && property.isUpAvailable(table.getRowCount()));
		downItem.setEnabled(rowIsSelected && property.isDownAvailable(table.getRowCount()));
		clearItem.setEnabled(property.isClearAvailable(table.getRowCount()));
		
		if (customItems != null) {
			
			for (Pair<JMenuItem, ListPropertyEditFunctionExtended> item : customItems) {
				item.getLeft().setEnabled(item.getRight().isAvailable(table.getRowCount()));
			}

		}
	}

	/**
	 * Rebuilds the popup menu from scratch. In read-only mode, where OK is disabled, it stays
	 * empty and no Ctrl+V binding is registered.
	 */
	public void setPopupMenuEditFunction() {
		
		table.clearPopupMenu();

		if (okButton.isEnabled()) {

			addItem = table.addPopupMenuItem("Add", new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
					
					Object[] data = property.initializeNewRow(new String[table.getColumnCount()]);
					int row = table.getSelectedRow();
					int col = table.getSelectedColumn();
					// When a row above the last one is selected, the new row goes through addRowAt
					// at that index and that index is then selected. With no selection or the last
					// row selected, the row is appended and the last row selected.
					if (row >= 0 && row < (table.getRowCount() - 1)) {
						table.addRowAt(row, data);
						table.changeSelection(row, col, false, false);
					} else {
						table.addRow(data);
						table.changeSelection(table.getRowCount() - 1, col, false, false);
					}
					refreshPopupMenuEnableDisable();
				}
			});
	
			duplicateItem = table.addPopupMenuItem("Duplicate", new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					
					
					int row = table.getSelectedRow();
					int col = table.getSelectedColumn();
					
					if (row >= 0 && row < table.getRowCount()) {
						// Copies the selected row cell by cell as strings, then inserts the copy
						// and moves the selection down one row.
						Object[] data = new String[table.getColumnCount()];
						for (int i = 0; i < data.length; i++)
							data[i] = table.getValueAt(row, i).toString();
						table.addRowAt(row, data);
						table.changeSelection(row + 1, col, false, false);
					}
					refreshPopupMenuEnableDisable();
				}
			});
	
			removeItem = table.addPopupMenuItem("Remove", new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
	
					// The number of selected rows is read once. Each pass then removes whatever
					// row getSelectedRow() reports at that moment.
					int numRows = table.getSelectedRows().length;
					
					for (int i = 0; i < numRows; i++) {
						table.removeRow(table.getSelectedRow());
					}
					
					refreshPopupMenuEnableDisable();
				}
			});
			
			table.addPopupMenuSeparator();
	
			upItem = table.addPopupMenuItem("Up", new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
					int row = table.getSelectedRow();
					int col = table.getSelectedColumn();
					if (row > 0) {
						table.up(row);
						table.changeSelection(row - 1, col, false, false);
					}
				}
	
			});
	
			downItem = table.addPopupMenuItem("Down", new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
	
					int row = table.getSelectedRow();
					int col = table.getSelectedColumn();
					if (row < table.getRowCount() - 1) {
						table.down(row);
						table.changeSelection(row + 1, col, false, false);
					}
				}
	
			});
	
			table.addPopupMenuSeparator();
	
			clearItem = table.addPopupMenuItem("Clear All", new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
	
					table.clear();
					refreshPopupMenuEnableDisable();
				}
			});
	
			// The entity adds its own edit functions for this property key. With no entity, no
			// extra items are added.
			List<ListPropertyEditFunction> functions = new LinkedList<ListPropertyEditFunction>();
			if (entity != null)
				entity.addListPropertyEditFunctions(property.getKey(), functions);
			if (!functions.isEmpty()) {
				table.addPopupMenuSeparator();
				for (final ListPropertyEditFunction function : functions) {
					table.addPopupMenuItem(function.getTitle(), new ActionListener() {
						
						public void actionPerformed(ActionEvent e) {
							function.action(table);
							
							refreshPopupMenuEnableDisable();
						}
					});
				}
			}
			// Extended functions receive the owning PropertyTable, so they are offered only when
			// one has been set with setPropertyTable.
			if (propertyTable instanceof PropertyTable) {
			
				List<ListPropertyEditFunctionExtended> functions1 = new LinkedList<ListPropertyEditFunctionExtended>();
				if (entity != null)
					entity.addListPropertyEditFunctionExtendeds(property.getKey(), functions1);
				if (!functions1.isEmpty()) {
					customItems = new ArrayList<Pair<JMenuItem,ListPropertyEditFunctionExtended>>();
					table.addPopupMenuSeparator();
					for (final ListPropertyEditFunctionExtended function : functions1) {
						JMenuItem item = table.addPopupMenuItem(function.getTitle(), new ActionListener() {
							
							public void actionPerformed(ActionEvent e) {
								function.action(table, property, (PropertyTable) propertyTable);
								
								refreshPopupMenuEnableDisable();
							}
						});

						customItems.add(Pair.of(item, function));
					}
				}
			}

			// Ctrl+V works only while the table has focus, and only pastes when the property
			// allows clipboard input for the current row count.
			table.registerKeyboardAction(new ActionListener() {

				public void actionPerformed(ActionEvent event) {
					
					if (property.isClipboardAvailable(table.getRowCount())) {

						paste();
						
						refreshPopupMenuEnableDisable();
					}
				}
			}, "Paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false), JComponent.WHEN_FOCUSED);
			
			refreshPopupMenuEnableDisable();
		}
	}
	
	/**
	 * Inserts each clipboard line as a new row right after the selected row, or at row 0 when
	 * nothing is selected, then selects the inserted block. With row 2 selected and clipboard text
	 * "a\tb\nc\td", rows 3 and 4 are added and rows 3 to 4 are selected.
	 */
	private void paste() {
		
		List<List<String>> data = getTableFromClipboard();
		
		if (data != null) {
			
			int sel = table.getSelectedRow();
			int row = sel + 1;
			
			for (List<String> rows :  data) {

				// Each row starts with empty strings, so a line with fewer cells than columns
				// leaves the remaining cells blank. Cells beyond the column count are dropped.
				Object[] empty = new String[table.getColumnCount()];
				Arrays.fill(empty, "");
				table.addRowAt(row, empty);
				
				int col = 0;
				for (String value : rows) {
					if (col < table.getColumnCount()) {
						table.setValueAt(value, row, col);
						col++;
					}
				}
				
				row++;
			}
			if (sel + 1 <= row - 1)
				table.setRowSelectionInterval(sel + 1, row - 1);
		}
	}

	/**
	 * Splits the clipboard text into lines on "\n" and cells on "\t". Any failure, such as
	 * clipboard content that is not a string, returns null, and paste() then does nothing.
	 */
	private List<List<String>> getTableFromClipboard() {
		
		try {
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable content = clipboard.getContents(this );
			if (content == null)
				return null;
			
			String value = content.getTransferData(DataFlavor.stringFlavor).toString();
			
			String[] rows = value.split("\n");
			
			List<List<String>> data = new ArrayList<List<String>>();
			for (String row : rows) {
				String[] cols = row.split("\t");
				data.add( Arrays.asList(cols));
			}
			
			return data;
			
		} catch (Exception e) {
			return null;
		}
	}

	private void cancel() {
		result = null;
		setVisible(false);
	}
	
	/**
	 * Returns the column the property's row check reports as invalid, after showing its error
	 * message, or -1 when the row passes.
	 */
	private int checkRow(int row) {
		
		String[] values = new String[table.getColumnCount()];
		
		for (int j = 0; j < table.getColumnCount(); j++) {
			
			values[j] = table.getValueAt(row, j).toString();
		}
		
		Pair<Integer, String> msg = property.checkRow(values);
		if (msg != null) {
			DialogUtils.showError(msg.getRight(), this);
			return msg.getLeft(); // return bad column
		}
		
		return -1;
	}
	
	private void ok() {

		// Committing the open cell edit first ensures that text still being typed is included in
		// the check and in the result.
		table.stopCellEditing();
		
		for (int i = 0; i < table.getRowCount(); i++) {
			// check for bad column content
			int badColumn = checkRow(i);
			if (badColumn >= 0) {
				// select and focus bad content
				table.requestFocus();
				table.changeSelection(i, badColumn, false, false);
				return; //  do not ok
			}
		}
		
		// Runs only when every row passes the check. Hiding the dialog releases the blocked show()
		// call, which then returns this string.
		result = table.getTableDataAsString();
		setVisible(false);
	}

	public Entity getEntity() {
		return entity;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	public ListProperty<?> getProperty() {
		return property;
	}

	public void setProperty(ListProperty<?> property) {
		this.property = property;
	}

	public BasicTable getTable() {
		return table;
	}

	public void setTable(BasicTable table) {
		// The constructor placed the original table in the content pane. This setter only replaces
		// the reference that the dialog's methods use.
		this.table = table;
	}

	public JButton getOkButton() {
		return okButton;
	}

	public void setOkButton(JButton okButton) {
		this.okButton = okButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(JButton cancelButton) {
		this.cancelButton = cancelButton;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
	/**
	 * The list is handed to the table on the next show() call.
	 */
	public void setTooltips(List<String> tooltips) {
		this.tooltips = tooltips;
	}

	/**
	 * The extended popup functions are offered only if this is a PropertyTable, and it is passed
	 * to them when they run.
	 */
	public void setPropertyTable(AbstractPropertyTable propertyTable) {
		this.propertyTable = propertyTable;
	}
}
