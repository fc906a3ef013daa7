/*
 * A runtime dialog for one robot, with a State tab of controls and a Statistics tab of timing
 * figures. State buttons change the robot under the core mutex and then call updateRuntimeDialogs,
 * which queues onPrepare for every open robot and controller runtime dialog on the Swing event
 * thread. onPrepare copies the robot's sleep and throughput settings into the text fields and sets
 * the button labels from its flags. onUpdate redraws the statistics table only while that table is
 * shown. The Clear button empties the robot's statistics map and redraws the table at once.
 */
package com.dalmelix.simulation.entities.periodicactionrobot;

import com.dalmelix.simulation.actions.EditAction;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

public class PeriodicActionRobotRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Filled by onPrepare from the robot and parsed back by Apply Changes; edits stay in the field
	 * until applied.
	 */
	protected JTextField f_randomSleep;
	protected JTextField f_fixedSleep;
	protected JTextField f_throughputLimit;
	/**
	 * The "XXX" labels on the three toggle buttons are placeholders until onPrepare sets them from
	 * the robot's state.
	 */
	protected JButton b_startstop;
	protected JButton b_pause;
	protected JButton b_timing;
	protected JButton b_edit;

	protected BasicTable statisticsTable;
	
	public PeriodicActionRobotRuntimeDialog(JFrame owner) {
		super(owner);
		
		setSize(560, 360);
	}
	
	
	public void onCreate() {
		super.onCreate();
		
		{ // State tab
			JPanel tab = DialogUtils.createTabPanel("State", tabbedPane);
			tab.setLayout(new FlowLayout(FlowLayout.LEFT));
			tab.add(createStatePanel());
		} // State tab		
		
		{ // Statistics tab
			JPanel tab = DialogUtils.createTabPanel("Statistics", tabbedPane);
			tab.setLayout(new BorderLayout());
			tab.add(createStatisticsPanel());
		} // Statistics tab
	}
	


	protected JPanel createStatePanel() {
		JPanel panel = new JPanel();
		// Two columns, with rows derived from the component count. The thirteen components give
		// six full rows and a seventh holding only Edit Properties.
		panel.setLayout(new GridLayout(-1, 2, 5, 5));

		{ // Start/stop button
			b_startstop = DialogUtils.createButton("XXX", new ActionListener() {
				@Override synchronized public void actionPerformed(ActionEvent e) {
					PeriodicActionRobot robot = (PeriodicActionRobot)entity;
					
					synchronized (robot.getCore().getMutex()) {
						// The running state is read and the start or stop is done under the same
						// lock, so the decision cannot go stale in between.
						if(robot.isRunning()) {
							robot.stopRobot();
						} else {
							robot.startRobot();
						}
					}
					
					updateRuntimeDialogs();
				}

			});
			panel.add(b_startstop);

			b_pause = DialogUtils.createButton("XXX", new ActionListener() {
				@Override synchronized public void actionPerformed(ActionEvent e) {
					PeriodicActionRobot robot = (PeriodicActionRobot)entity;

					synchronized (robot.getCore().getMutex()) {
						// The pause flag is read and flipped within one lock.
						robot.setPauseRequested(!robot.isPauseRequested());
					}
					updateRuntimeDialogs();
				}

			});
			panel.add(b_pause);
			
			b_timing = DialogUtils.createButton("XXX", new ActionListener() {
				@Override synchronized public void actionPerformed(ActionEvent e) {
					PeriodicActionRobot robot = (PeriodicActionRobot)entity;
					
					synchronized (robot.getCore().getMutex()) {
						robot.setTimingDisabled(!robot.isTimingDisabled());
					}
					updateRuntimeDialogs();
				}

			});
			panel.add(b_timing);
			
			panel.add(DialogUtils.createButton("Reset", new ActionListener() {
				@Override synchronized public void actionPerformed(ActionEvent e) {
					PeriodicActionRobot robot = (PeriodicActionRobot)entity;
					synchronized (robot.getCore().getMutex()) {
						robot.onReset();				
					}
					
					updateRuntimeDialogs();
				}
			}));
		} // Start/stop button
		
		// Two separators fill one whole row, dividing the action buttons from the settings fields.
		panel.add(new JSeparator());
		panel.add(new JSeparator());

		{
			f_fixedSleep=new JTextField();
			panel.add(DialogUtils.createLabelledComponent("Sleep [ms] fixed:", f_fixedSleep));
		}
		
		{
			f_randomSleep=new JTextField();
			panel.add(DialogUtils.createLabelledComponent("Sleep [ms] random:", f_randomSleep));
		}
		
		{ // Throughput limit
			f_throughputLimit=new JTextField();
			panel.add(DialogUtils.createLabelledComponent("Throughput / min:", f_throughputLimit));
		} // Throughput limit

		{ // Apply changes
			// The filler takes the right cell beside the throughput field, so Apply Changes starts
			// the next row in the left column.
			panel.add(new Box.Filler(new Dimension(), new Dimension(), new Dimension()));
			panel.add(DialogUtils.createButton("Apply Changes", new ActionListener() {
				@Override synchronized public void actionPerformed(ActionEvent e) {
					PeriodicActionRobot robot = (PeriodicActionRobot)entity;
					
					// The fields are parsed and stored in order. If the random field holds
					// non-numeric text, the fixed sleep is already stored, the
					// NumberFormatException skips the rest, and updateRuntimeDialogs is not
					// reached. An empty field fails the same way.
					robot.setFixedSleep(Integer.parseInt(f_fixedSleep.getText()));
					robot.setRandomSleep(Integer.parseInt(f_randomSleep.getText()));

					robot.setThroughputPerMinute(Double.parseDouble(f_throughputLimit.getText()));
					updateRuntimeDialogs();
				}
			}));
		} // Apply changes
		
		{ // Edit properties
			panel.add(new Box.Filler(new Dimension(), new Dimension(), new Dimension()));
			b_edit = DialogUtils.createButton("Edit Properties...", new ActionListener() {
				@Override synchronized public void actionPerformed(ActionEvent e) {
					// Opens the entity's edit dialog. When show returns an EditAction, redo
					// applies it and onPrepare reloads the fields from the changed robot; on null
					// nothing is applied. Afterwards the dialogs and the animation are refreshed
					// either way.
					EntityDialog dialog = entity.getDialog(getAnimation());
					dialog.setLocationRelativeTo(PeriodicActionRobotRuntimeDialog.this);
					EditAction editAction = dialog.show(entity, entity.getCore(), true);
					if(editAction!=null) {
						editAction.redo();
						onPrepare(entity);
					}
					updateRuntimeDialogs();
					getAnimation().refresh();
				}
			});
			panel.add(b_edit);
		} // Edit properties
		
		return panel;
	}
	
	protected JPanel createStatisticsPanel() {
		statisticsTable = new BasicTable(new String[] {
			"Label",
			"Count",
			"Avg [ms]",
			"Min [ms]",
			"Max [ms]",
			"Rate/min",
			"Errors"
		}) {
			private static final long serialVersionUID = 1L;

			// Uses the column's own renderer first, then the default for the column's class. The
			// Long renderers set below therefore decide how columns 1 to 6 are drawn.
			public TableCellRenderer getCellRenderer(int row, int column) {
				TableCellRenderer renderer = getColumnModel().getColumn(column).getCellRenderer();
				if(renderer==null) {
					renderer=getDefaultRenderer(getColumnClass(column));
				}
				
				return renderer;
			}
		};
		
		statisticsTable.getColumnModel().getColumn(0).setPreferredWidth(240);
		
		statisticsTable.getColumnModel().getColumn(1).setPreferredWidth(80);
		statisticsTable.getColumnModel().getColumn(2).setPreferredWidth(80);
		statisticsTable.getColumnModel().getColumn(3).setPreferredWidth(80);
		statisticsTable.getColumnModel().getColumn(4).setPreferredWidth(80);
		statisticsTable.getColumnModel().getColumn(5).setPreferredWidth(80);
		statisticsTable.getColumnModel().getColumn(6).setPreferredWidth(80);

		// JTable's default renderer for Long is its right-aligned number renderer. Column 5 also
		// uses it, though it receives the Integer from samples.size().
		statisticsTable.getColumnModel().getColumn(1).setCellRenderer(statisticsTable.getDefaultRenderer(Long.class));
		statisticsTable.getColumnModel().getColumn(2).setCellRenderer(statisticsTable.getDefaultRenderer(Long.class));
		statisticsTable.getColumnModel().getColumn(3).setCellRenderer(statisticsTable.getDefaultRenderer(Long.class));
		statisticsTable.getColumnModel().getColumn(4).setCellRenderer(statisticsTable.getDefaultRenderer(Long.class));
		statisticsTable.getColumnModel().getColumn(5).setCellRenderer(statisticsTable.getDefaultRenderer(Long.class));
		statisticsTable.getColumnModel().getColumn(6).setCellRenderer(statisticsTable.getDefaultRenderer(Long.class));
	
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(new JScrollPane(statisticsTable));

		// Turns on the dialog's auto refresh with an interval of 500.
		setAutoRefresh(500);

		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(DialogUtils.createButton("Clear", new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				((PeriodicActionRobot)entity).getStatistics().clear();
				refreshStatisticsTable();
			}
		}));

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(tablePanel, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.PAGE_END);
		
		return panel;		
	}
	
	public void onUpdate() {
		// Tab index 1 must be selected and the table visible, so while the State tab is showing
		// the statistics are not recomputed.
		if(statisticsTable.isVisible() && tabbedPane.getSelectedIndex()==1) {
			refreshStatisticsTable();
		}
	}
	
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		
		// super.onPrepare has stored the entity in this.entity, which is read here.
		PeriodicActionRobot robot = (PeriodicActionRobot)this.entity;
		
		f_fixedSleep.setText(Integer.toString(robot.getFixedSleep()));
		f_randomSleep.setText(Integer.toString(robot.getRandomSleep()));
		f_throughputLimit.setText(Double.toString(robot.getThroughputPerMinute()));

		// Each label names the action a click will take; a running robot shows "Stop Robot".
		b_startstop.setText(robot.isRunning()?"Stop Robot":"Start robot");
		b_pause.setText(robot.isPauseRequested()?"End pause":"Request graceful pause");
		b_timing.setText(robot.isTimingDisabled()?"Enable timing":"Disable timing");
		// Editing properties is allowed only while the robot is stopped.
		b_edit.setEnabled(!robot.isRunning());
	}
	
	protected void refreshStatisticsTable() {
		PeriodicActionRobot robot = (PeriodicActionRobot) entity;
		// Holds the statistics map's lock while reading, so code that locks the same object cannot
		// change the lines mid-read.
		synchronized (robot.getStatistics()) {
			int row=0;

			statisticsTable.setRowCount(robot.getStatistics().values().size());
			for(PeriodicActionRobotStatisticsLine line : robot.getStatistics().values()) {
				statisticsTable.setValueAt(line.label, row, 0);
				statisticsTable.setValueAt(line.cnt, row, 1);
				// The average uses integer division: sum 1000 and cnt 3 give 333. When cnt is 0
				// the cell is not written, which avoids dividing by zero.
				if(line.cnt>0) statisticsTable.setValueAt(line.sum/line.cnt, row, 2);
				// A line with no records still holds Long.MAX_VALUE and Long.MIN_VALUE here.
				statisticsTable.setValueAt(line.min, row, 3);
				statisticsTable.setValueAt(line.max, row, 4);
				
				// reorg first drops samples older than 60 seconds, so column 5 counts the records
				// of the last minute. For example, 45 records in the past 60 seconds show 45.
				line.reorg();
				statisticsTable.setValueAt(line.samples.size(), row, 5);
				statisticsTable.setValueAt(line.err, row, 6);
				
				row++;
			}
		}
	}
	
	
	/**
	 * Static, so either dialog class can call it. invokeLater runs the refresh on the event thread
	 * after the calling listener returns. onPrepare then resets the labels of every open robot
	 * dialog and rebuilds every open controller table.
	 */
	protected static void updateRuntimeDialogs() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for(EntityRuntimeDialog d : Animation.getActiveRuntimeDialogsFor(PeriodicActionRobotRuntimeDialog.class)) {
					d.onPrepare(d.getEntity());
				}
				for(EntityRuntimeDialog d : Animation.getActiveRuntimeDialogsFor(PeriodicActionRobotControllerRuntimeDialog.class)) {
					d.onPrepare(d.getEntity());
				}
			}
		});
	}

}
