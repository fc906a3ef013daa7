/*
 * Shows one table row per robot in the controller's map, with status icons, plus buttons that
 * apply start, stop, reset, pause and timing changes to every selected row. Rows are sorted by the
 * robots' own compareTo. A selection is mapped back to robots by looking up the id in column 0 in
 * the controller's map. Each button changes its robots under the core mutex and then calls
 * PeriodicActionRobotRuntimeDialog.updateRuntimeDialogs. That call later re-prepares every open
 * robot and controller runtime dialog on the Swing event thread, and so redraws this table.
 */
package com.dalmelix.simulation.entities.periodicactionrobot;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class PeriodicActionRobotControllerRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Created in createRobotsPanel. onUpdate and getSelectedRobots both read it, so onCreate must
	 * have run before either is called.
	 */
	protected BasicTable robotsTable;

	public PeriodicActionRobotControllerRuntimeDialog(JFrame pOwner) {
		super(pOwner);

		setSize(600, 500);
	}

	public void onCreate() {
		super.onCreate();

		{ // Robots tab
			JPanel tab = DialogUtils.createTabPanel("Robots", tabbedPane);
			tab.setLayout(new BorderLayout());
			tab.add(createRobotsPanel());
		} // Robots tab
	}
	
	public JPanel createRobotsPanel() {
		robotsTable = new BasicTable(new String[] {
			"Robot",
			"Running",
			"Timing disabled",
			"Pause requested"
		});
		// Multiple-interval selection lets one click act on several robots, because
		// getSelectedRobots turns every selected row into a robot.
		robotsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Only the id and running columns are locked here.
		robotsTable.setEditable(0, false);
		robotsTable.setEditable(1, false);
		robotsTable.getColumnModel().getColumn(0).setPreferredWidth(150);
		robotsTable.getColumnModel().getColumn(1).setPreferredWidth(50);
		robotsTable.getColumnModel().getColumn(2).setPreferredWidth(50);
		robotsTable.getColumnModel().getColumn(3).setPreferredWidth(50);
	
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(new JScrollPane(robotsTable));

		JPanel buttonPanel = new JPanel();
		// A non-positive row count makes GridLayout derive the rows from the three columns. The
		// eight components added below fill rows of 3, 3 and 2.
		buttonPanel.setLayout(new GridLayout(-1, 3, 5, 5));
		
		buttonPanel.add(DialogUtils.createButton("Start", new ActionListener() {
			// The listener's own lock only serialises this handler. Each robot is changed while
			// holding its core's mutex, so the change does not interleave with other code that
			// locks the same mutex.
			@Override synchronized public void actionPerformed(ActionEvent e) {
				for(PeriodicActionRobot robot : getSelectedRobots()) {
					synchronized (robot.getCore().getMutex()) {
						robot.startRobot();
					}
				}
				// Runs once after the loop, and only queues the refresh on the event thread.
				PeriodicActionRobotRuntimeDialog.updateRuntimeDialogs();
			}
		}));		
		buttonPanel.add(DialogUtils.createButton("Stop", new ActionListener() {
			@Override synchronized public void actionPerformed(ActionEvent e) {
				for(PeriodicActionRobot robot : getSelectedRobots()) {
					synchronized (robot.getCore().getMutex()) {
						robot.stopRobot();
					}
				}
				PeriodicActionRobotRuntimeDialog.updateRuntimeDialogs();
			}
		}));		
		buttonPanel.add(DialogUtils.createButton("Reset", new ActionListener() {
			@Override synchronized public void actionPerformed(ActionEvent e) {
				for(PeriodicActionRobot robot : getSelectedRobots()) {
					synchronized (robot.getCore().getMutex()) {
						// Calls onReset on the selected robots alone.
						robot.onReset();
					}
				}
				PeriodicActionRobotRuntimeDialog.updateRuntimeDialogs();
			}
		}));		
		
		buttonPanel.add(DialogUtils.createButton("Request graceful pause", new ActionListener() {
			@Override synchronized public void actionPerformed(ActionEvent e) {
				for(PeriodicActionRobot robot : getSelectedRobots()) {
					synchronized (robot.getCore().getMutex()) {
						// Sets only the request flag; acting on it is left to the robot.
						robot.setPauseRequested(true);
					}
				}
				PeriodicActionRobotRuntimeDialog.updateRuntimeDialogs();
			}
		}));		
		buttonPanel.add(DialogUtils.createButton("End pause", new ActionListener() {
			@Override synchronized public void actionPerformed(ActionEvent e) {
				for(PeriodicActionRobot robot : getSelectedRobots()) {
					synchronized (robot.getCore().getMutex()) {
						robot.setPauseRequested(false);
					}
				}
				PeriodicActionRobotRuntimeDialog.updateRuntimeDialogs();
			}
		}));		
		// The empty filler takes the last cell of the second row (Request graceful pause, End
		// pause, filler), so the two timing buttons form the third row.
		buttonPanel.add(new Box.Filler(new Dimension(), new Dimension(), new Dimension()));
		buttonPanel.add(DialogUtils.createButton("Disable timing", new ActionListener() {
			@Override synchronized public void actionPerformed(ActionEvent e) {
				for(PeriodicActionRobot robot : getSelectedRobots()) {
					synchronized (robot.getCore().getMutex()) {
						robot.setTimingDisabled(true);
					}
				}
				PeriodicActionRobotRuntimeDialog.updateRuntimeDialogs();
			}
		}));		
		buttonPanel.add(DialogUtils.createButton("Enable timing", new ActionListener() {
			@Override synchronized public void actionPerformed(ActionEvent e) {
				for(PeriodicActionRobot robot : getSelectedRobots()) {
					synchronized (robot.getCore().getMutex()) {
						robot.setTimingDisabled(false);
					}
				}
				PeriodicActionRobotRuntimeDialog.updateRuntimeDialogs();
			}
		}));		
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(tablePanel, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.PAGE_END);		
		
		return panel;
	}
	
	/**
	 * Fills the table as soon as the dialog is bound to the controller. updateRuntimeDialogs also
	 * calls onPrepare, so every button click redraws the table this way.
	 */
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		
		onUpdate();
	}
	
	/**
	 * Sets the row count to the number of robots, then rewrites every cell in sorted order, so
	 * stale rows are overwritten or dropped.
	 */
	public void onUpdate() {
		List<PeriodicActionRobot> robots=getAllRobots();
		robotsTable.setRowCount(robots.size());
		
		int row=0;
		for(PeriodicActionRobot robot : robots) {
			robotsTable.setValueAt(robot.getId(), row, 0);
			// Precedence for the running column: a stopped robot is gray; a running robot with an
			// error is red; a running robot whose current event generation is 0 is yellow;
			// otherwise green. For example, a running robot with no error and generation 3 gets
			// green.
			if(!robot.isRunning()) {
				robotsTable.setValueAt(BasicTable.ICON_GRAY, row, 1);
			} else if (robot.isError()) {
				robotsTable.setValueAt(BasicTable.ICON_RED, row, 1);
			} else if (robot.isRunning() && robot.getCurrentEventGeneration()==0) {
				robotsTable.setValueAt(BasicTable.ICON_YELLOW, row, 1);
			} else if (robot.isRunning() && robot.getCurrentEventGeneration()!=0) {
				robotsTable.setValueAt(BasicTable.ICON_GREEN, row, 1);
			} else {
				robotsTable.setValueAt(BasicTable.ICON_GRAY, row, 1);
			}
			
			
			// Timing disabled shows green and a pending pause request shows yellow; each is gray
			// when off.
			robotsTable.setValueAt(robot.isTimingDisabled()?BasicTable.ICON_GREEN:BasicTable.ICON_GRAY, row, 2);
			robotsTable.setValueAt(robot.isPauseRequested()?BasicTable.ICON_YELLOW:BasicTable.ICON_GRAY, row, 3);
			row++;
		}
	}
	
	/**
	 * Copies the map's values into a new list, so sorting leaves the controller's map untouched.
	 */
	protected List<PeriodicActionRobot> getAllRobots() {
		PeriodicActionRobotController controller = (PeriodicActionRobotController)entity;
		List<PeriodicActionRobot> result = new ArrayList<PeriodicActionRobot>(controller.getRobots().values());

		Collections.sort(result, ROBOT_COMPARATOR);
		
		return result;
	}
	
	/**
	 * Reads the id shown in column 0 of each selected view row and looks it up in the controller's
	 * map. The id must still be a key there, otherwise a null is added to the result.
	 */
	protected List<PeriodicActionRobot> getSelectedRobots() {
		List<PeriodicActionRobot> result = new ArrayList<>();
		PeriodicActionRobotController controller=(PeriodicActionRobotController)entity;

		int[] rows = robotsTable.getSelectedRows();
		for(int i=0; i<rows.length; i++) {
			int row=rows[i];
			Object object=robotsTable.getValueAt(row, 0);
			PeriodicActionRobot current = controller.getRobots().get(object.toString());

			result.add(current);
		}
		
		return result;
	}
	
	/**
	 * Delegates to PeriodicActionRobot.compareTo, so the display order is whatever that method
	 * defines.
	 */
	private static final Comparator<PeriodicActionRobot> ROBOT_COMPARATOR = new Comparator<PeriodicActionRobot>() {
		public int compare(PeriodicActionRobot o1, PeriodicActionRobot o2) {
			return o1.compareTo(o2);
		}
	};
	
}
