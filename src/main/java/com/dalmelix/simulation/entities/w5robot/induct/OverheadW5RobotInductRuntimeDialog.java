/*
 * Shows a runtime Swing dialog for an overhead induct robot entity, with four tabs built in
 * onCreate: robot state controls, item induction input, an item statistics table, and a
 * workstation table with state and loading actions. Button handlers cast the dialog's entity to
 * OverheadW5RobotInduct, mostly change it while holding the core mutex, and then call
 * updateRuntimeDialogs so that every open dialog of this class rereads the robot through
 * onPrepare. Several robot calls get their arguments from the robot's shared sampler parameter
 * list, so handlers clear and refill that list just before each call. onPrepare copies robot
 * settings into the fields and button labels, while onUpdate and the Refresh buttons redraw the
 * tables.
 */
package com.dalmelix.simulation.entities.w5robot.induct;

import com.dalmelix.simulation.actions.EditAction;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.Animation;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityDialog;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.w5robot.W5RobotParameter;
import com.dalmelix.simulation.entities.w5robot.WorkStationInfo;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The fields below are created by the create...Panel methods that onCreate calls, so onPrepare and
 * the refresh methods depend on onCreate having run first.
 */
public class OverheadW5RobotInductRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Used as the tooltip on the five workstation buttons added after Start load items.
	 */
	private static final String supportedVersionToolTip = "Supported in version >= 5.16";

	/**
	 * Filled from getFixedSleep in onPrepare and read back with Integer.parseInt by Apply Changes,
	 * so it must hold a plain integer such as 250.
	 */
	protected JTextField f_fixedSleep;
	protected JTextField f_numberOfItems;
	protected JTextField f_minAmountPerItem;
	protected JTextField f_maxAmountPerItem;
	/**
	 * The weight and three dimension fields hold comma-separated integer lists; Add Items passes
	 * each one to the robot as raw text and also combines all four through
	 * getWidthAndDimensionsForItem.
	 */
	protected JTextField f_itemWeight;
	protected JTextField f_itemWidth;
	protected JTextField f_itemHeight;
	protected JTextField f_itemLength;
	/**
	 * Sent unchanged as the items parameter by Add Items; onPrepare does not refill this field or
	 * clientIdTextField, so both keep whatever the user typed.
	 */
	protected JTextField itemNumbersTextField;
	protected JTextField clientIdTextField;
	/**
	 * Its selected entry is sent as the state parameter by every action that goes through
	 * invokeWorkstationAction.
	 */
	protected JComboBox<String> c_state;
	protected JButton b_startstop;
	protected JButton b_startstop_induct;
	protected JButton b_pause;
	protected JButton b_timing;
	protected JButton b_edit;
	protected JButton b_load;
	protected JButton b_updateState;
	/**
	 * Each click writes straight to setAutoAdd without an apply step; onPrepare resets the box
	 * from isAutoAdd.
	 */
	protected JCheckBox c_autoGen;
	protected JTextField f_autoGenLimit;
	protected BasicTable itemInfoTable;
	/**
	 * Column 0 holds the workstation names that getSelectedWorkstations reads back to choose the
	 * targets of an action.
	 */
	protected BasicTable workstationTable;
	/**
	 * Switches the inherited auto refresh; onPrepare does not touch it.
	 */
	protected JCheckBox autoRefresh;

	public OverheadW5RobotInductRuntimeDialog(JFrame parent) {
		super(parent);
		this.setSize(560, 700);
	}

	/**
	 * Static, so one call refreshes every open dialog of this class and not just this one;
	 * invokeLater queues the onPrepare calls on the Swing event thread instead of running them
	 * inside the caller, including callers that still hold the core mutex.
	 */
	protected static void updateRuntimeDialogs() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (EntityRuntimeDialog d : Animation.getActiveRuntimeDialogsFor(OverheadW5RobotInductRuntimeDialog.class)) {
					// onPrepare rereads the robot into that dialog's fields and labels and
					// overwrites any text the user has not yet applied.
					d.onPrepare(d.getEntity());
				}
			}
		});
	}

	@Override
	public void onCreate() {
		// Runs first, then the tabs are added to the inherited tabbedPane in the order State,
		// Induction, Item-Info, Workstation-Info.
		super.onCreate();
		JPanel tab1 = DialogUtils.createTabPanel("State", tabbedPane);
		tab1.setLayout(new FlowLayout(FlowLayout.LEFT));
		tab1.add(this.createStatePanel());
		JPanel tab2 = DialogUtils.createTabPanel("Induction", tabbedPane);
		tab2.setLayout(new FlowLayout(FlowLayout.LEFT));
		tab2.add(this.createInductionPanel());
		JPanel tab3 = DialogUtils.createTabPanel("Item-Info", tabbedPane);
		// The two table tabs use BorderLayout so their tables fill the tab, while the two form
		// tabs use a left-aligned FlowLayout.
		tab3.setLayout(new BorderLayout());
		tab3.add(this.createItemInfoPanel());
		JPanel tab4 = DialogUtils.createTabPanel("Workstation-Info", tabbedPane);
		tab4.setLayout(new BorderLayout());
		tab4.add(this.createWorkstationPanel());
	}

	@Override
	public void show(Animation pAnimation, Entity pEntity) {
		super.show(pAnimation, pEntity);
		// The workstation table is fetched here and not in onPrepare or onUpdate, so after opening
		// it changes only through its Refresh button, Reset Statistics or a workstation action
		// that returns a result.
		this.refreshWorkstationTable();
	}

	protected JPanel createStatePanel() {
		JPanel panel = new JPanel();
		// Two columns with 5-pixel gaps; a non-positive row count makes GridLayout add rows as
		// needed, so components fill the grid in left-right pairs.
		panel.setLayout(new GridLayout(-1, 2, 5, 5));
		// The label is set by onPrepare from isRunning, either Stop Robot or Start robot.
		b_startstop = DialogUtils.createButton("XXX", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				// Reading isRunning and then starting or stopping happens under the core mutex, so
				// the check and the toggle are done as one step.
				synchronized (robot.getCore().getMutex()) {
					if (robot.isRunning()) {
						robot.stopRobot();
					} else {
						robot.startRobot();
					}
				}
				// Called after the mutex is released; every open dialog then relabels this button
				// from the new running state.
				updateRuntimeDialogs();
			}
		});
		panel.add(b_startstop);
		b_pause = DialogUtils.createButton("XXX", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				synchronized (robot.getCore().getMutex()) {
					// The pause and timing buttons flip their flag the same way, reading and
					// writing it under the core mutex; onPrepare then picks the label from the new
					// value.
					robot.setPauseRequested(!robot.isPauseRequested());
				}
				updateRuntimeDialogs();
			}
		});
		panel.add(b_pause);
		b_timing = DialogUtils.createButton("XXX", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				synchronized (robot.getCore().getMutex()) {
					robot.setTimingDisabled(!robot.isTimingDisabled());
				}
				updateRuntimeDialogs();
			}
		});
		panel.add(b_timing);
		panel.add(DialogUtils.createButton("Reset", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				synchronized (robot.getCore().getMutex()) {
					// The reset runs under the same core mutex as the other state toggles.
					robot.onReset();
				}
				updateRuntimeDialogs();
			}
		}));
		// Two separators fill one full grid row, splitting the toggles from the sleep setting.
		panel.add(new JSeparator());
		panel.add(new JSeparator());
		this.f_fixedSleep = new JTextField();
		panel.add(DialogUtils.createLabelledComponent("Sleep [ms] fixed:", this.f_fixedSleep));
		// The empty filler takes the right cell, so Apply Changes and Edit Properties share the
		// next row.
		panel.add(new Box.Filler(new Dimension(), new Dimension(), new Dimension()));
		panel.add(DialogUtils.createButton("Apply Changes", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				robot.setFixedSleep(Integer.parseInt(f_fixedSleep.getText()));
				updateRuntimeDialogs();
			}
		}));
		this.b_edit = DialogUtils.createButton("Edit Properties...", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				// Opens the entity's own edit dialog positioned over this one; dialog.show returns
				// an EditAction or null.
				EntityDialog dialog = OverheadW5RobotInductRuntimeDialog.this.entity
						.getDialog(OverheadW5RobotInductRuntimeDialog.this.getAnimation());
				dialog.setLocationRelativeTo(OverheadW5RobotInductRuntimeDialog.this);
				EditAction action = dialog.show(OverheadW5RobotInductRuntimeDialog.this.entity,
						OverheadW5RobotInductRuntimeDialog.this.entity.getCore(), true);
				// Only a returned action is applied with redo, and this dialog then rereads the
				// entity so the fields show the edited values.
				if (action != null) {
					action.redo();
					OverheadW5RobotInductRuntimeDialog.this.onPrepare(OverheadW5RobotInductRuntimeDialog.this.entity);
				}
				// All dialogs are refreshed and the animation redrawn even when no action came
				// back.
				OverheadW5RobotInductRuntimeDialog.updateRuntimeDialogs();
				OverheadW5RobotInductRuntimeDialog.this.getAnimation().refresh();
			}
		});
		panel.add(this.b_edit);
		return panel;
	}

	protected JPanel createInductionPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(-1, 2, 5, 5));
		// Works like the robot toggle above but switches induction; onPrepare labels it Stop
		// Induction or Start Induction.
		this.b_startstop_induct = DialogUtils.createButton("XXX", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				synchronized (robot.getCore().getMutex()) {
					if (robot.isInduction()) {
						robot.stopInduction();
					} else {
						robot.startInduction();
					}
				}
				updateRuntimeDialogs();
			}
		});
		panel.add(this.b_startstop_induct);
		// The filler keeps the toggle alone on its row, and the separators make the next row.
		panel.add(new Box.Filler(new Dimension(), new Dimension(), new Dimension()));
		panel.add(new JSeparator());
		panel.add(new JSeparator());
		// Fields are added in pairs, so the left column holds counts, amounts, item numbers and
		// client id, the right column holds weight and dimensions, and Add Items lands beside
		// Client id.
		this.f_numberOfItems = new JTextField();
		panel.add(DialogUtils.createLabelledComponent("# of Items:", this.f_numberOfItems));
		f_itemWeight = new JTextField();
		panel.add(DialogUtils.createLabelledComponent("Weight in g", f_itemWeight));
		f_itemWeight.setToolTipText("Weight in gram for manually created items");
		this.f_minAmountPerItem = new JTextField();
		panel.add(DialogUtils.createLabelledComponent("Min. amount per item", this.f_minAmountPerItem));
		f_itemWidth = new JTextField();
		panel.add(DialogUtils.createLabelledComponent("Width in mm", f_itemWidth));
		f_itemWidth.setToolTipText("Width in millimeter for manually created items");
		this.f_maxAmountPerItem = new JTextField();
		panel.add(DialogUtils.createLabelledComponent("Max. amount per item", this.f_maxAmountPerItem));
		f_itemHeight = new JTextField();
		panel.add(DialogUtils.createLabelledComponent("Height in mm", f_itemHeight));
		f_itemHeight.setToolTipText("Height in millimeter for manually created items");
		itemNumbersTextField = new JTextField();
		itemNumbersTextField.setToolTipText("Define items to be used for induction (e.g.: item1,item2)");
		panel.add(DialogUtils.createLabelledComponent("Item numbers:", itemNumbersTextField));
		f_itemLength = new JTextField();
		panel.add(DialogUtils.createLabelledComponent("Length in mm", f_itemLength));
		f_itemLength.setToolTipText("Length/Depth in millimeter for manually created items");
		clientIdTextField = new JTextField();
		clientIdTextField.setToolTipText("Define client id to be used for induction (e.g.: client1)");
		panel.add(DialogUtils.createLabelledComponent("Client id", clientIdTextField));
		panel.add(DialogUtils.createButton("Add Items", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = ((OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity);
				// The shared parameter list is emptied before the mutex is taken and is then
				// refilled with exactly three entries, items, clientId and itemAttributes, before
				// addItems runs.
				robot.getSamplerParameters().clear();
				synchronized (robot.getCore().getMutex()) {
					// The count and both amounts go through Integer.parseInt, so each field must
					// hold a single integer, unlike the comma lists in the dimension fields.
					robot.setNumberOfItems(Integer.parseInt(OverheadW5RobotInductRuntimeDialog.this.f_numberOfItems.getText()));
					robot.setMinAmountPerItem(Integer.parseInt(f_minAmountPerItem.getText()));
					robot.setMaxAmountPerItem(Integer.parseInt(f_maxAmountPerItem.getText()));
					robot.setItemWeight(f_itemWeight.getText());
					robot.setItemWidth(f_itemWidth.getText());
					robot.setItemHeight(f_itemHeight.getText());
					robot.setItemLength(f_itemLength.getText());
					// For example, weights 500,800 with width 100, height 50 and length 200
					// produce the string 500x100x50x200,800x100x50x200.
					String itemAttributes = OverheadW5RobotInductRuntimeDialog.this.getWidthAndDimensionsForItem(f_itemWeight.getText(), f_itemWidth.getText(), f_itemHeight.getText(), f_itemLength.getText());
					robot.getSamplerParameters().add(new W5RobotParameter("items", itemNumbersTextField.getText()));
					robot.getSamplerParameters().add(new W5RobotParameter("clientId", clientIdTextField.getText()));
					robot.getSamplerParameters().add(new W5RobotParameter("itemAttributes", itemAttributes));
					// This call only queues the refresh, so the dialogs are refreshed after
					// addItems and this handler have finished.
					updateRuntimeDialogs();
					robot.addItems();
				}
			}
		}));
		panel.add(new JSeparator());
		panel.add(new JSeparator());
		c_autoGen = new JCheckBox();
		c_autoGen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				robot.setAutoAdd(c_autoGen.isSelected());
			}
		});
		JPanel autoGen = DialogUtils.createLabelledComponent("Autom. add items", c_autoGen);
		// The tooltip goes on the labelled wrapper panel, not on the checkbox inside it.
		autoGen.setToolTipText("Automatically add items if to be inducted drops below limit");
		panel.add(autoGen);
		f_autoGenLimit = new JTextField();
		panel.add(DialogUtils.createLabelledComponent("Limit:", f_autoGenLimit));
		panel.add(new Box.Filler(new Dimension(), new Dimension(), new Dimension()));
		panel.add(DialogUtils.createButton("Change Limit", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				try {
					OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
					// A non-number such as 12a is logged on the entity and the old limit is kept;
					// the refresh that follows puts that old limit back in the field.
					robot.setAutoAddLimit(Long.valueOf(f_autoGenLimit.getText()));
				} catch (NumberFormatException nfe) {
					OverheadW5RobotInductRuntimeDialog.this.entity.logError("Limit entered is not a number!");
				}
				updateRuntimeDialogs();
			}
		}));
		return panel;
	}

	/**
	 * Splits each argument on commas and builds one weightxwidthxheightxlength entry per position,
	 * up to the length of the longest list, then joins the entries with commas; shorter lists wrap
	 * around by index modulo their own length. Every piece must parse as an int, so an empty field
	 * or a space after a comma makes parseInt throw NumberFormatException.
	 */
	String getWidthAndDimensionsForItem(String weights, String widths, String heights, String lengths) {
		String[] weightsArray = weights.split(",");
		String[] widthsArray = widths.split(",");
		String[] heightsArray = heights.split(",");
		String[] lengthsArray = lengths.split(",");
		// The entry count is the longest of the four lists; a field without commas counts as one
		// element.
		int attributeCount = weightsArray.length;
		attributeCount = Math.max(attributeCount, widthsArray.length);
		attributeCount = Math.max(attributeCount, heightsArray.length);
		attributeCount = Math.max(attributeCount, lengthsArray.length);
		List<String> attributes = new ArrayList<>(attributeCount);
		int weight, width, height, length;
		for (int i = 0; i < attributeCount; ++i) {
			// For weights 500,800,900, widths 100,120, heights 50 and lengths 200, step i=2 takes
			// widths[2 % 2] = 100 and produces 900x100x50x200.
			weight = Integer.parseInt(weightsArray[i % weightsArray.length]);
			width = Integer.parseInt(widthsArray[i % widthsArray.length]);
			height = Integer.parseInt(heightsArray[i % heightsArray.length]);
			length = Integer.parseInt(lengthsArray[i % lengthsArray.length]);
			attributes.add(String.format("%dx%dx%dx%d", weight, width, height, length));
		}
		return String.join(",", attributes);
	}

	protected JPanel createItemInfoPanel() {
		// Column positions here match the setValueAt indexes in refreshStatisticsTable.
		this.itemInfoTable = new BasicTable(new String[]{"item number", "client id", "variant", "weight/dimensions", "to be inducted", "available", "ordered"});
		this.itemInfoTable.getColumnModel().getColumn(0).setPreferredWidth(80);
		this.itemInfoTable.getColumnModel().getColumn(1).setPreferredWidth(25);
		this.itemInfoTable.getColumnModel().getColumn(2).setPreferredWidth(20);
		this.itemInfoTable.getColumnModel().getColumn(3).setPreferredWidth(120);
		this.itemInfoTable.getColumnModel().getColumn(4).setPreferredWidth(60);
		this.itemInfoTable.getColumnModel().getColumn(5).setPreferredWidth(50);
		this.itemInfoTable.getColumnModel().getColumn(6).setPreferredWidth(50);
		// With cell selection turned on, the user can select individual cells across several
		// ranges rather than whole rows.
		this.itemInfoTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.itemInfoTable.setCellSelectionEnabled(true);
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(new JScrollPane(this.itemInfoTable));
		this.autoRefresh = new JCheckBox("Auto-Refresh");
		this.autoRefresh.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (autoRefresh.isSelected()) {
					// Passes 5000 to the inherited setAutoRefresh when checked and 0 when
					// unchecked.
					OverheadW5RobotInductRuntimeDialog.this.setAutoRefresh(5000);
				} else {
					OverheadW5RobotInductRuntimeDialog.this.setAutoRefresh(0);
				}
			}
		});
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(this.autoRefresh);
		buttons.add(DialogUtils.createButton("Refresh", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				((OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity).getItemInfo();
				OverheadW5RobotInductRuntimeDialog.this.refreshStatisticsTable();
			}
		}));
		buttons.add(DialogUtils.createButton("Reset", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The reset runs only on Yes.
				int r = JOptionPane.showConfirmDialog(OverheadW5RobotInductRuntimeDialog.this.getParent(), "Would you really like to reset the item data in the background process?", "Reset Item Data", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (r == JOptionPane.YES_OPTION) {
					((OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity).resetInfoData();
					OverheadW5RobotInductRuntimeDialog.this.refreshStatisticsTable();
				}
			}
		}));
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(tablePanel, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.PAGE_END);
		return panel;
	}

	protected JPanel createWorkstationPanel() {
		// Column positions here match the setValueAt indexes in internal_refreshWorkstationTable.
		this.workstationTable = new BasicTable(new String[]{"workstation", "state", "inducted", "first", "last", "avg time"});
		this.workstationTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		this.workstationTable.getColumnModel().getColumn(1).setPreferredWidth(70);
		this.workstationTable.getColumnModel().getColumn(2).setPreferredWidth(70);
		this.workstationTable.getColumnModel().getColumn(3).setPreferredWidth(70);
		this.workstationTable.getColumnModel().getColumn(4).setPreferredWidth(70);
		this.workstationTable.getColumnModel().getColumn(5).setPreferredWidth(70);
		this.workstationTable.getColumnModel().getColumn(3).setCellRenderer(this.workstationTable.getDefaultRenderer(Boolean.class));
		this.workstationTable.getColumnModel().getColumn(4).setCellRenderer(this.workstationTable.getDefaultRenderer(Boolean.class));
		this.workstationTable.getColumnModel().getColumn(5).setCellRenderer(this.workstationTable.getDefaultRenderer(Boolean.class));
		// Multiple-interval selection lets one workstation action run on several stations in turn.
		this.workstationTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(new JScrollPane(this.workstationTable));
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(DialogUtils.createButton("Refresh", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Fetches fresh workstation data into this dialog's table, then queues onPrepare
				// on every open dialog of this class.
				OverheadW5RobotInductRuntimeDialog.this.refreshWorkstationTable();
				OverheadW5RobotInductRuntimeDialog.updateRuntimeDialogs();
			}
		}));
		buttons.add(DialogUtils.createButton("Reset Statistics", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same confirmation as the item reset: proceeds only when Yes is chosen.
				int r = JOptionPane.showConfirmDialog(OverheadW5RobotInductRuntimeDialog.this.getParent(), "Would you really like to reset the induction statistics?", "Reset Induction Statistics", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (r == JOptionPane.YES_OPTION) {
					OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
					// The parameter list is reduced to kind LOADING alone before the statistics
					// reset, with no workstation or state entries.
					robot.getSamplerParameters().clear();
					robot.getSamplerParameters().add(new W5RobotParameter("kind", "LOADING"));
					robot.resetStatisticsData();
					OverheadW5RobotInductRuntimeDialog.this.refreshWorkstationTable();
				}
			}
		}));
		JPanel state = new JPanel();
		state.setLayout(new GridLayout(-1, 2, 5, 5));
		// These three values are the only states the combo box offers for the state parameter.
		String[] states = {"OPEN", "CLOSED", "FINALIZE"};
		c_state = new JComboBox<>(states);
		state.add(DialogUtils.createLabelledComponent("Workstation:", c_state));
		b_updateState = DialogUtils.createButton("Update state", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				synchronized (robot.getCore().getMutex()) {
					// updateState is passed as a method reference, so its returned collection of
					// WorkStationInfo redraws the table.
					invokeWorkstationAction(robot, robot::updateState);
					updateRuntimeDialogs();
				}
			}
		});
		state.add(b_updateState);
		b_load = DialogUtils.createButton("Start load items", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				synchronized (robot.getCore().getMutex()) {
					// The lambda discards any result of loadItems and returns null, so
					// invokeWorkstationAction skips the table redraw; the four buttons below wrap
					// their calls the same way.
					invokeWorkstationAction(robot, () -> { robot.loadItems(); return null; });
					updateRuntimeDialogs();
				}
			}
		});
		state.add(b_load);
		final JButton b_confirmLoading = DialogUtils.createButton("Confirm loading", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				synchronized (robot.getCore().getMutex()) {
					invokeWorkstationAction(robot, () -> { robot.confirmLoading(); return null; });
					updateRuntimeDialogs();
				}
			}
		});
		b_confirmLoading.setToolTipText(supportedVersionToolTip);
		state.add(b_confirmLoading);
		final JButton b_loadItem = DialogUtils.createButton("Load item", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				synchronized (robot.getCore().getMutex()) {
					invokeWorkstationAction(robot, () -> { robot.loadItem(); return null; });
					updateRuntimeDialogs();
				}
			}
		});
		b_loadItem.setToolTipText(supportedVersionToolTip);
		state.add(b_loadItem);
		final JButton b_clearItem = DialogUtils.createButton("Clear item", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				synchronized (robot.getCore().getMutex()) {
					invokeWorkstationAction(robot, () -> { robot.clearItem(); return null; });
					updateRuntimeDialogs();
				}
			}
		});
		b_clearItem.setToolTipText(supportedVersionToolTip);
		state.add(b_clearItem);
		final JButton b_markLastLoadingUnitAsErroneous = DialogUtils.createButton("Mark last LU as erroneous", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				synchronized (robot.getCore().getMutex()) {
					invokeWorkstationAction(robot, () -> { robot.markLastLoadingUnitAsErroneous(); return null; });
					updateRuntimeDialogs();
				}
			}
		});
		b_markLastLoadingUnitAsErroneous.setToolTipText(supportedVersionToolTip);
		state.add(b_markLastLoadingUnitAsErroneous);
		final JButton b_markCurrentLoadingUnitAsErroneous = DialogUtils.createButton("Mark current LU as erroneous", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				OverheadW5RobotInduct robot = (OverheadW5RobotInduct) OverheadW5RobotInductRuntimeDialog.this.entity;
				synchronized (robot.getCore().getMutex()) {
					invokeWorkstationAction(robot, () -> { robot.markCurrentLoadingUnitAsErroneous(); return null; });
					updateRuntimeDialogs();
				}
			}
		});
		b_markCurrentLoadingUnitAsErroneous.setToolTipText(supportedVersionToolTip);
		state.add(b_markCurrentLoadingUnitAsErroneous);
		// The separators close the two-column state grid before the table starts.
		state.add(new JSeparator());
		state.add(new JSeparator());
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// The state controls sit above the table.
		panel.add(state, BorderLayout.PAGE_START);
		panel.add(tablePanel, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.PAGE_END);
		return panel;
	}

	/**
	 * For each selected workstation, this refills the sampler parameters with the workstation, the
	 * selected state and kind LOADING, runs the action, and redraws the table from the collection
	 * the action returns, if it returns one. Without a selection, only a message box is shown.
	 */
	private void invokeWorkstationAction(OverheadW5RobotInduct robot, Supplier<Collection<WorkStationInfo>> workstationAction) {
		final List<String> workstations = getSelectedWorkstations();
		// The message box has a null parent, so Swing places it on a default frame instead of over
		// this dialog.
		if (workstations.size() == 0) {
			JOptionPane.showMessageDialog(null, "Must select at least one station", "Workstation", JOptionPane.INFORMATION_MESSAGE);
		} else {
			// The names were copied before any action runs, so a redraw inside the loop does not
			// change which stations are processed; with rows A and B selected the action runs for
			// A and then for B, and the last non-null result is what the table shows.
			workstations.forEach(workstation -> {
				robot.getSamplerParameters().clear();
				robot.getSamplerParameters().add(new W5RobotParameter("workstation", workstation));
				robot.getSamplerParameters().add(new W5RobotParameter("state", (String) c_state.getSelectedItem()));
				robot.getSamplerParameters().add(new W5RobotParameter("kind", "LOADING"));
				Collection<WorkStationInfo> result = workstationAction.get();
				if (result != null) {
					internal_refreshWorkstationTable(result);
				}
			});
		}
	}

	private List<String> getSelectedWorkstations() {
		List<String> workstations = new ArrayList<>();
		// An empty selection returns an empty list, which invokeWorkstationAction treats as the
		// no-station case.
		int[] selectedRows = workstationTable.getSelectedRows();
		if (selectedRows.length == 0) {
			return workstations;
		} else {
			for (int rowIndex : selectedRows) {
				// The column is looked up by its identifier, so the header name workstation set in
				// createWorkstationPanel must not change; getColumnIndex throws
				// IllegalArgumentException if no column has that identifier.
				int workstationColumnIndex = workstationTable.getColumnModel().getColumnIndex("workstation");
				workstations.add((String) workstationTable.getModel().getValueAt(rowIndex, workstationColumnIndex));
			}
		}
		return workstations;
	}

	@Override
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		// Every field and label below is overwritten from the robot, so text the user typed but
		// did not apply is lost whenever any handler triggers updateRuntimeDialogs.
		OverheadW5RobotInduct robot = (OverheadW5RobotInduct) this.entity;
		this.f_fixedSleep.setText(Integer.toString(robot.getFixedSleep()));
		this.f_numberOfItems.setText(Integer.toString(robot.getNumberOfItems()));
		this.f_minAmountPerItem.setText(Integer.toString(robot.getMinAmountPerItem()));
		this.f_maxAmountPerItem.setText(Integer.toString(robot.getMaxAmountPerItem()));
		this.f_itemWeight.setText(robot.getItemWeight());
		this.f_itemWidth.setText(robot.getItemWidth());
		this.f_itemHeight.setText(robot.getItemHeight());
		this.f_itemLength.setText(robot.getItemLength());
		// The placeholder labels set at creation are replaced here, each chosen from the matching
		// robot flag.
		this.b_startstop.setText(robot.isRunning() ? "Stop Robot" : "Start robot");
		this.b_startstop_induct.setText(robot.isInduction() ? "Stop Induction" : "Start Induction");
		this.b_pause.setText(robot.isPauseRequested() ? "End pause" : "Request graceful pause");
		this.b_timing.setText(robot.isTimingDisabled() ? "Enable timing" : "Disable timing");
		// Edit Properties is enabled only while the robot is stopped.
		this.b_edit.setEnabled(!robot.isRunning());
		this.f_autoGenLimit.setText(Long.toString(robot.getAutoAddLimit()));
		this.c_autoGen.setSelected(robot.isAutoAdd());
		this.refreshStatisticsTable();
	}

	@Override
	public void onUpdate() {
		this.refreshStatisticsTable();
	}

	protected void refreshStatisticsTable() {
		// Rows follow the iteration order of the statistics map's values.
		Collection<OverheadW5RobotInductionInfoLine> results = ((OverheadW5RobotInduct) this.entity).getStatistics().values();
		// Setting the row count to the size of the collection first drops leftover rows from an
		// earlier, longer result.
		this.itemInfoTable.setRowCount(results.size());
		int row = 0;
		for (OverheadW5RobotInductionInfoLine line : results) {
			this.itemInfoTable.setValueAt(line.itemNumber, row, 0);
			// clientId and variant are always written, so a null value clears the cell.
			this.itemInfoTable.setValueAt(line.clientId, row, 1);
			this.itemInfoTable.setValueAt(line.variant, row, 2);
			// For example, weight 500, width 100, height 50 and length 200 are shown as 500g / 100
			// x 50 x 200mm.
			this.itemInfoTable.setValueAt(String.format("%dg / %d x %d x %dmm", line.weight, line.width, line.height, line.length), row, 3);
			this.itemInfoTable.setValueAt(line.toBeInducted, row, 4);
			this.itemInfoTable.setValueAt(line.available, row, 5);
			this.itemInfoTable.setValueAt(line.ordered, row, 6);
			row++;
		}
	}

	protected void refreshWorkstationTable() {
		OverheadW5RobotInduct robot = (OverheadW5RobotInduct) this.entity;
		// The parameter list is set to kind LOADING alone before getWorkstationInfo is called, so
		// workstation or state entries left over from an earlier action are removed.
		robot.getSamplerParameters().clear();
		robot.getSamplerParameters().add(new W5RobotParameter("kind", "LOADING"));
		Collection<WorkStationInfo> results = robot.getWorkstationInfo();
		this.internal_refreshWorkstationTable(results);
	}

	private void internal_refreshWorkstationTable(Collection<WorkStationInfo> results) {
		// As in the statistics table, resizing to the result size first removes rows for stations
		// that are no longer returned.
		this.workstationTable.setRowCount(results.size());
		int row = 0;
		for (WorkStationInfo line : results) {
			this.workstationTable.setValueAt(line.workstation, row, 0);
			this.workstationTable.setValueAt(line.state, row, 1);
			this.workstationTable.setValueAt(line.count, row, 2);
			this.workstationTable.setValueAt(line.first, row, 3);
			this.workstationTable.setValueAt(line.last, row, 4);
			this.workstationTable.setValueAt(line.perf, row, 5);
			row++;
		}
	}
}
