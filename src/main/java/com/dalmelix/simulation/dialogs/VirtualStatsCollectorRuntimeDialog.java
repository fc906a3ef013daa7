/*
 * Shows a table of per-entity statistics computed by a VirtualStatsCollector, plus labels for the
 * collector's interval and the core's current time. onCreate builds the widgets once, and
 * onPrepare binds the collector and runs the first onUpdate. onUpdate takes a snapshot under the
 * core mutex and copies it into the table. The snapshot is kept in results, so Export writes
 * exactly the rows last shown. Reset clears the collector's statistics under the same mutex, and
 * Refresh or Auto-Refresh repeat onUpdate.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.VirtualStatsCollector;
import com.dalmelix.simulation.entities.VirtualStatsCollectorStatisticsEntry;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class VirtualStatsCollectorRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;
	protected BasicTable statisticsTable;
	protected JLabel intervalTime;
	protected JLabel coreTime;
	protected JCheckBox autoRefresh;
	/**
	 * Last list returned by createStats; onUpdate fills it and exportStats receives it unchanged,
	 * so an export reflects the latest refresh rather than the live collector.
	 */
	protected List<VirtualStatsCollectorStatisticsEntry> results;

	public VirtualStatsCollectorRuntimeDialog(JFrame parent) {
		super(parent);
		this.setSize(700, 500);
	}
	
	/**
	 * Both labels must exist before createStatsPanel runs, because that panel adds these same
	 * label objects to its info area.
	 */
	public void onCreate() {
		super.onCreate();
		
		// init time labels
		intervalTime = new JLabel();
		coreTime = new JLabel();
		
		// create tabs
		JPanel stats = DialogUtils.createTabPanel("Entity Statistics", this.tabbedPane);
		stats.setLayout(new BorderLayout());
		stats.add(createStatsPanel(), BorderLayout.CENTER);
	}
	
	public JPanel createStatsPanel() {
		// create table
		statisticsTable = new BasicTable(new String[] { "entity", "warmup period", "input [total]", "output [total]", "input [i/t]", "output [i/t]", "utilization [%]" });
		statisticsTable.setEditable(0, false);
		statisticsTable.setEditable(1, false);
		statisticsTable.setEditable(2, false);
		statisticsTable.setEditable(3, false);
		statisticsTable.setEditable(4, false);
		statisticsTable.setEditable(5, false);
		statisticsTable.setEditable(6, false);
		statisticsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		statisticsTable.setAutoCreateRowSorter(true);
		
		// create buttons
		autoRefresh = new JCheckBox("Auto-Refresh");
		autoRefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ticking the box hands 1000 to the inherited setAutoRefresh and unticking hands
				// 0; the refresh cycle itself belongs to the base dialog.
				if (autoRefresh.isSelected()) {
					setAutoRefresh(1000);
				} else {
					setAutoRefresh(0);
				}
			}
		});
		
		// create update button
		JButton refresh = DialogUtils.createButton("Refresh", new ActionListener() {
			@Override 
			public void actionPerformed(ActionEvent event) {
				onUpdate();
			}
		});
		
		// create reset button
		JButton reset = DialogUtils.createButton("Reset", new ActionListener() {
			@Override 
			public void actionPerformed(ActionEvent event) {
				onReset();
			}
		});
		
		// create export button
		JButton export = DialogUtils.createButton("Export", new ActionListener() {
			@Override 
			public void actionPerformed(ActionEvent event) {
				export();
			}
		});
		
		// create info panel
		JPanel info = new JPanel();
		info.setLayout(new GridLayout(2, 1, 5, 5));
		info.add(coreTime);
		info.add(intervalTime);
		
		// create button panel
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));		
		buttons.add(autoRefresh);
		buttons.add(refresh);
		buttons.add(reset);
		buttons.add(export);
		
		// create tab panel
		JPanel tab = new JPanel();
		tab.setLayout(new BorderLayout(10, 10));
		tab.add(info, BorderLayout.NORTH);
		tab.add(new JScrollPane(statisticsTable), BorderLayout.CENTER);
		tab.add(buttons, BorderLayout.SOUTH);
		
		return tab;
	}
	
	/**
	 * The cast uses the inherited entity field after super.onPrepare, so that field must hold a
	 * VirtualStatsCollector here; the interval label is set once, while the core time label
	 * changes on every onUpdate.
	 */
	public void onPrepare(Entity preparedEntity) {
		super.onPrepare(preparedEntity);
		
		// configure dialog
		VirtualStatsCollector statsCollector = (VirtualStatsCollector)entity;
		
		// interval time
		intervalTime.setText("Interval Time: " + statsCollector.getPerformanceInterval());
		
		// refresh statistics
		onUpdate();
	}
	
	// export results
	public void export() {
		VirtualStatsCollector statsCollector = (VirtualStatsCollector)entity;
		JFileChooser fileChooser = new JFileChooser(statsCollector.getDefaultExportPath());
		fileChooser.setDialogTitle("Select File...");
		fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			String path = fileChooser.getSelectedFile().getAbsolutePath();
			// The ending is checked case-insensitively, so "report" becomes "report.csv" while
			// "Report.CSV" is kept; the overwrite prompt then checks this final name, and any
			// answer other than OK writes nothing.
			if (!path.toLowerCase().endsWith(".csv")) path += ".csv";
			File file = new File(path);
			if (file.exists()) {
				if (DialogUtils.showConfirmDialog("Overwrite existing file?", this) != JOptionPane.OK_OPTION) {
					return;
				}
			}
			try {
				statsCollector.exportStats(path, results);
				DialogUtils.showInfo("Save was successful!", fileChooser);
			} catch (Exception x) {
				statsCollector.getCore().logError(this, "unable to save file: " + x.toString(), x);
				DialogUtils.showError("Unable to save file. See log file for details.", null);
			}
		}
	}
	
	// update table
	public void onUpdate() {
		VirtualStatsCollector statsCollector = (VirtualStatsCollector)entity;
		// The rows and the time label are read inside the core mutex so both describe the same
		// moment; the table is then filled outside the lock from the local list.
		synchronized (statsCollector.getCore().getMutex()) {
			results = statsCollector.createStats();
			coreTime.setText("Core Time: " + statsCollector.getCore().now());
		}
		int row = 0;
		if (results != null) {
			// Setting the row count first makes rows 0 to size-1 exist and drops rows left over
			// from a longer earlier snapshot; a null result leaves the table untouched.
			statisticsTable.setRowCount(results.size());
			for (VirtualStatsCollectorStatisticsEntry line : results) {
				statisticsTable.setValueAt(line.getEntityId(), row, 0);
				statisticsTable.setValueAt(line.getWarmUpPeriod(), row, 1);
				statisticsTable.setValueAt(line.getEntityTotalInputs(), row, 2);
				statisticsTable.setValueAt(line.getEntityTotalOutputs(), row, 3);
				statisticsTable.setValueAt(line.getInputPerformance(), row, 4);
				statisticsTable.setValueAt(line.getOutputPerformance(), row, 5);
				statisticsTable.setValueAt(MathUtils.round(line.getUtilization(), 2), row, 6);
				row++;
			}
		}
	}
	
	// clear the virtual stats collector
	public void onReset() {
		// The table is not refreshed here, so the old numbers stay visible until the next
		// onUpdate.
		VirtualStatsCollector statsCollector = (VirtualStatsCollector)entity;
		synchronized (statsCollector.getCore().getMutex()) {
			statsCollector.resetStats();
		}
	}
}
