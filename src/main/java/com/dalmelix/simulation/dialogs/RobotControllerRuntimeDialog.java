/*
 * Shows the robots of a RobotController in a table, one row per robot with its id and four status
 * icons, with buttons below the table. The Start, Stop, Reset and Trigger buttons apply their
 * command to the selected robots, and Refresh reloads the table. The controller's robots are read,
 * and each command is called, while holding the relevant core mutex. onPrepare fills the table
 * once, onUpdate rebuilds it from a sorted snapshot of the controller's robot map, and selected
 * rows are mapped back to robots through the id in the first column.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.Robot;
import com.dalmelix.simulation.entities.RobotController;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class RobotControllerRuntimeDialog extends EntityRuntimeDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Column 0 holds the robot id, which getSelectedRobots relies on; columns 1 to 4 hold status
	 * icons, and no column is editable.
	 */
	protected BasicTable robotsTable;
	
	protected JButton startButton;
	protected JButton stopButton;
	protected JButton resetButton;
	protected JButton triggerButton;
	protected JButton refreshButton;
	
	public RobotControllerRuntimeDialog(JFrame parent) {
		super(parent);
		
		setSize(500, 500);
	}

	public void onCreate() {
		super.onCreate();
		
		JPanel robotsTab = DialogUtils.createTabPanel("Robots", tabbedPane);
		robotsTab.setLayout(new BorderLayout());
		robotsTab.add(createRobotsPanel());
	}

	public JPanel createRobotsPanel() {
		robotsTable = new BasicTable(new String[] {"Robot", "Running", "Working", "Travelling", "Transfer"});
		// Multiple selection lets one button press apply a command to several robots.
		robotsTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		robotsTable.setEditable(0, false);
		robotsTable.setEditable(1, false);
		robotsTable.setEditable(2, false);
		robotsTable.setEditable(3, false);
		robotsTable.setEditable(4, false);
		robotsTable.getColumnModel().getColumn(0).setPreferredWidth(150);
		robotsTable.getColumnModel().getColumn(1).setPreferredWidth(50);
		robotsTable.getColumnModel().getColumn(2).setPreferredWidth(50);
		robotsTable.getColumnModel().getColumn(3).setPreferredWidth(50);
		robotsTable.getColumnModel().getColumn(4).setPreferredWidth(50);

		// Each command button resolves the selected robots, calls the command on each robot while
		// holding that robot's core mutex, and refreshes the animation once after all of them.
		// Because actionPerformed is synchronized on the listener, presses of the same button do
		// not run at the same time.
		startButton = DialogUtils.createButton("Start", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				List<Robot> robots = getSelectedRobots();
				for (Robot robot : robots) {
					synchronized (robot.getCore().getMutex()) {
						robot.startRobot();
					}
				}
				getAnimation().refresh();
			}
		});
		stopButton = DialogUtils.createButton("Stop", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				List<Robot> robots = getSelectedRobots();
				for (Robot robot : robots) {
					synchronized (robot.getCore().getMutex()) {
						robot.stopRobot();
					}
				}
				getAnimation().refresh();
			}
		});
		resetButton = DialogUtils.createButton("Reset", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				List<Robot> robots = getSelectedRobots();
				for (Robot robot : robots) {
					synchronized (robot.getCore().getMutex()) {
						robot.resetRobot();
					}
				}
				getAnimation().refresh();
			}
		});			
		triggerButton = DialogUtils.createButton("Trigger", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				List<Robot> robots = getSelectedRobots();
				for (Robot robot : robots) {
					synchronized (robot.getCore().getMutex()) {
						robot.triggerEntity();
					}
				}
				getAnimation().refresh();
			}
		});			
		refreshButton = DialogUtils.createButton("Refresh", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				onUpdate();
			}
		});			

		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(new JScrollPane(robotsTable));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(startButton);
		buttonPanel.add(stopButton);
		buttonPanel.add(resetButton);
		buttonPanel.add(triggerButton);
		buttonPanel.add(refreshButton);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(tablePanel, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * Fills the table as soon as the entity has been prepared, without waiting for a refresh.
	 */
	public void onPrepare(Entity _entity) {
		super.onPrepare(_entity);
		
		onUpdate();
	}

	/**
	 * The row count comes from the snapshot, then every row is overwritten in snapshot order, so
	 * row i shows the i-th robot by the comparator and stale rows are removed.
	 */
	public void onUpdate() {
		List<Robot> robots = getAllRobots();
		robotsTable.setRowCount(robots.size());
		synchronized (entity.getCore().getMutex()) {
			int row = 0;
			for (Robot _robot : robots) {
				robotsTable.setValueAt(_robot.getId(), row, 0);
				robotsTable.setValueAt(getTableIcon(_robot.isError(), _robot.isRunning()), row, 1);
				robotsTable.setValueAt(getTableIcon(_robot.isError(), _robot.isWorking()), row, 2);
				robotsTable.setValueAt(getTableIcon(_robot.isError(), _robot.isTravelling()), row, 3);
				robotsTable.setValueAt(getTableIcon(_robot.isError(), _robot.inTransfer()), row, 4);
				row++;
			}
		}
	}
	
	/**
	 * An error takes precedence over the flag: an error gives red, otherwise the icon is green
	 * when the flag is set and gray when it is not.
	 */
	public BasicTable.BasicTableIcon getTableIcon(boolean error, boolean flag) {
		if (error) return BasicTable.ICON_RED;
		if (flag) return BasicTable.ICON_GREEN;
		return BasicTable.ICON_GRAY;		
	}
	
	/**
	 * Copies the map values into a new list and sorts it while holding the mutex, so later changes
	 * to the map do not affect the result; with no entity the result is an empty list.
	 */
	public List<Robot> getAllRobots() {
		RobotController controller = (RobotController) entity;
		List<Robot> result = null;
		if (controller != null) {
			synchronized (controller.getCore().getMutex()) {
				Map<String, Robot> robots = controller.getRobots();
				result = new ArrayList<Robot>(robots.values());
				Collections.sort(result, ROBOT_COMPARATOR);
			}
		} else result = Collections.emptyList();
		return result;
	}
	
	/**
	 * Selected rows are mapped back by the id string in column 0. Rows without a value, or whose
	 * id is no longer in the map, are skipped, so the result can be shorter than the selection.
	 */
	public List<Robot> getSelectedRobots() {
		List<Robot> result = new ArrayList<Robot>();
		RobotController controller = (RobotController) entity;
		if (controller != null) {
			int[] rows = robotsTable.getSelectedRows();
			synchronized (controller.getCore().getMutex()) {
				for (int i=0; i<rows.length; i++) {
					int row = rows[i];
					Object object = robotsTable.getValueAt(row, 0);
					if (object != null) {
						String id = object.toString();
						Robot current = controller.getRobots().get(id);
						if (current != null) result.add(current);
					}
				}
			}
		}
		return result;		
	}
	
    /**
     * Uses Robot's own compareTo, which sets the row order of the table.
     */
    private static final Comparator<Robot> ROBOT_COMPARATOR = new Comparator<Robot>() {
    	public int compare(Robot o1, Robot o2) {
    		return o1.compareTo(o2);
    	}
	};
}
