/*
 * Adds a tab to an existing tabbed pane that holds a multi-selection table filled from a
 * PendingCommandsTabDataProvider. The constructor builds the table through createPanel.
 * refreshTable then pulls rows from the provider, optionally puts a 1-based position in front of
 * each, and rebuilds the table only when the rows differ from the last refresh. The "Remove" popup
 * entry hands each selected row back to the provider as a map from column name to cell text. It
 * does not touch the table itself, so a removed row disappears only when a later refresh returns
 * data without it.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

import org.apache.commons.lang3.ArrayUtils;

public class PendingCommandTabExtension {

	private final String[] columnNames;
	private final boolean showRowIndex;
	private BasicTable table;
	private final PendingCommandsTabDataProvider provider;
	private List<List<String>> lastRefreshTableData;

	public PendingCommandTabExtension(PendingCommandsTabDataProvider provider, JTabbedPane paneToExtend, String caption,
			String[] columnNames, boolean showRowIndex) {
		this.provider = provider;
		// With the index shown, "Pos" becomes column 0, so both the table headers and the keys of
		// the Remove map include it.
		this.columnNames = showRowIndex ? ArrayUtils.insert(0, columnNames, "Pos") : columnNames;
		this.showRowIndex = showRowIndex;
		final JPanel pendingCallsTab = DialogUtils.createTabPanel(caption, paneToExtend);

		pendingCallsTab.setLayout(new BorderLayout());
		pendingCallsTab.add(createPanel());
	}

	public void refreshTable() {
		List<List<String>> tableData = provider.provideTableData();
		if(showRowIndex) {
			for(int i=0;i<tableData.size();i++) {
				// This inserts into the provider's own row lists, so those lists must accept
				// add(0, ...); rows [a] and [b] become [1, a] and [2, b].
				tableData.get(i).add(0,String.valueOf(i+1));
			}
		}
		// leave the table untouched when the data has not changed
		if(tableData.equals(lastRefreshTableData)) {
			return;
		}
		// The comparison above uses List.equals, element by element and including the position
		// column.
		lastRefreshTableData = tableData;
		table.clear();
		tableData.forEach(row -> table.addRow(row.toArray()));
	}

	private JPanel createPanel() {

		table = new BasicTable(columnNames);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		if(showRowIndex) {
				table.getColumnModel().getColumn(0).setPreferredWidth(50);
		}
		table.addPopupMenuItem("Remove", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (int selectedRowNum : table.getSelectedRows()) {
					final Map<String, String> cellValueForColumnName = new HashMap<>();
					for (int i = 0; i < columnNames.length; i++) {
						final String cellValue = table.getModel().getValueAt(selectedRowNum, i).toString();
						cellValueForColumnName.put(columnNames[i], cellValue);
					}
					provider.onRowRemoved(cellValueForColumnName);
				}
			}
		});

		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(table), BorderLayout.CENTER);

		return panel;
	}

}
