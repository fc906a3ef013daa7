/*
 * A Swing runtime dialog for a simulated shuttle entity. onCreate builds five tabs, and onPrepare
 * fills their combo boxes and error table from the shuttle being shown. Most button handlers build
 * a shuttle order message or a state change and hand it to the simulation core with
 * addExternalEvent, so the work runs inside the simulation rather than on the Swing event thread.
 * The shuttle's forced-error list is shared by two tabs: Force Error adds and clears entries, and
 * Errors shows, removes and reorders them while holding the core mutex. onCreate must run before
 * onPrepare, because the prepare methods walk lists and fields that only the create methods
 * allocate.
 */
package com.dalmelix.simulation.dialogs;

import com.raltaro.cuby.Side;
import com.raltaro.cuby.communication.messages.shuttle.AckType;
import com.raltaro.cuby.communication.messages.shuttle.HardwareShuttleState;
import com.raltaro.cuby.communication.messages.shuttle.OrderMessage;
import com.raltaro.cuby.communication.messages.shuttle.ShuttleMessageHeader;
import com.raltaro.cuby.communication.messages.shuttle.ShuttleOrder;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.AbstractCubyError;
import com.dalmelix.simulation.entities.BinRack2;
import com.dalmelix.simulation.entities.CubyShuttle;
import com.dalmelix.simulation.entities.CubyTransferPoint;
import com.dalmelix.simulation.telegrams.cuby.CubyTelegram;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Runtime view and control panel for one CubyShuttle. The inherited entity field is cast to
 * CubyShuttle in every handler.
 */
public class CubyShuttleRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * These state fields are written only by the Status Message handler, which copies the
	 * shuttle's values into them after sending a status telegram.
	 */
	protected JTextField aisle;
	protected JTextField level;
	protected JTextField occupied;
	protected JTextField currentX;
	protected JTextField shuttleMode;
	protected JTextField activeOrder;

	/**
	 * Each list holds the single combo box created by its panel method, and the handlers always
	 * read index 0. The prepare methods clear and refill every box in the list, so adding more
	 * boxes would keep them all in sync.
	 */
	protected List<JComboBox<String>> locationBox;
	protected List<JComboBox<String>> shuttleModeBox;

	/**
	 * Item id read by the Create Item button on the Bin tab.
	 */
	protected JTextField tuId;

	/**
	 * Tuple id copied into each forced error created on the Force Error tab.
	 */
	protected JTextField tu;
	protected JComboBox<String> orderType;
	protected JCheckBox rack;
	protected JCheckBox execute;
	/**
	 * Holds the Force Error tab's acknowledgement combo box, refilled by prepareAckTypeBox.
	 */
	protected List<JComboBox<String>> AckTypeBox;
	protected JCheckBox resetError;
	/**
	 * Mirrors shuttle.getForcedErrors() row for row. The Remove, Up and Down menu items rely on a
	 * table row index being the same as the list index.
	 */
	protected BasicTable errors;

	public CubyShuttleRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(500, 475);
	}

	@Override
	public void onCreate() {
		// Each create method both builds its tab and allocates the fields and lists that onPrepare
		// and the handlers use later.
		super.onCreate();

		JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
		stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		stateTab.add(createStatePanel());

		JPanel binTab = DialogUtils.createTabPanel("Bin", tabbedPane);
		binTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		binTab.add(createBinPanel());
		JPanel transportOrderPanel = DialogUtils.createTabPanel("Transport Order", tabbedPane);
		transportOrderPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		transportOrderPanel.add(createTransportOrderPanel());
		JPanel forcedErrorPanel = DialogUtils.createTabPanel("Force Error", tabbedPane);
		forcedErrorPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		forcedErrorPanel.add(createErrorPanel());

		JPanel forcedErrorsTab = DialogUtils.createTabPanel("Errors", tabbedPane);
		forcedErrorsTab.setLayout(new BorderLayout());
		forcedErrorsTab.add(createErrorsPanel(), BorderLayout.CENTER);
	}

	@Override
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		// The cast fails with ClassCastException if this dialog is prepared for any other entity
		// type.
		CubyShuttle shuttle = (CubyShuttle) pEntity;
		prepareLocations(shuttle);
		prepareShuttleModeBox();
		prepareAckTypeBox();
		prepareErrors(shuttle);
	}

	private void prepareLocations(CubyShuttle shuttle) {

		// A TreeSet drops duplicate location strings that a rack and a transfer point might both
		// report, and keeps all of them in string order. Rack and transfer locations are therefore
		// interleaved, not grouped.
		TreeSet<String> locs = new TreeSet<String>();
		// Only linked racks and transfer points contribute, each filtered to the shuttle's current
		// level.
		Set<Entity> linked = shuttle.getLinked();
		for (Entity e : linked) {
			if (e instanceof BinRack2) {
				BinRack2 r = (BinRack2) e;
				locs.addAll(r.getRackLocationsForShuttle(shuttle.getLevel()));
			}
		}
		for (Entity e : linked) {
			if (e instanceof CubyTransferPoint) {
				CubyTransferPoint transferPoint = (CubyTransferPoint) e;
				locs.addAll(transferPoint.getTransferLocationsForShuttle(shuttle.getLevel()));
			}
		}

		for (JComboBox<String> _locationBox : locationBox) {
			_locationBox.removeAllItems();
			// "none" is always the first entry. The order buttons check for it and send nothing
			// when it is selected, and it keeps the selection non-null after a refill.
			_locationBox.addItem("none");
			for (String location : locs) {
				_locationBox.addItem(location);
			}
		}
	}

	private void prepareShuttleModeBox() {
		JComboBox<String> jComboBox = new JComboBox<>();
		DialogUtils.enableAutoCompletion(jComboBox);
		// Each mode box gets the same six state names. The Force Shuttle Mode handler turns the
		// selected text back into a state with HardwareShuttleState.valueOf, so these strings are
		// exactly what it parses.
		for (JComboBox<String> _shuttleModeEntry : shuttleModeBox) {
			_shuttleModeEntry.removeAllItems();
			_shuttleModeEntry.addItem(HardwareShuttleState.COMMON_ERROR.toString());
			_shuttleModeEntry.addItem(HardwareShuttleState.MOTOR_ERROR.toString());
			_shuttleModeEntry.addItem(HardwareShuttleState.OPERATIONAL.toString());
			_shuttleModeEntry.addItem(HardwareShuttleState.SENSOR_ERROR.toString());
			_shuttleModeEntry.addItem(HardwareShuttleState.Z_BRACKET_ERROR.toString());
			_shuttleModeEntry.addItem(HardwareShuttleState.X_LONG_HOLE_NOT_SEEN.toString());
		}
	}

	private void prepareAckTypeBox() {
		JComboBox<String> jComboBox = new JComboBox<>();
		DialogUtils.enableAutoCompletion(jComboBox);
		// The Add Error handler parses the selected text with AckType.valueOf, so this list limits
		// which acknowledgement types can be forced.
		for (JComboBox<String> _AckTypeEntry : AckTypeBox) {
			_AckTypeEntry.removeAllItems();
			_AckTypeEntry.addItem(AckType.BOX_MISPLACED.toString());
			_AckTypeEntry.addItem(AckType.FAILED.toString());
			_AckTypeEntry.addItem(AckType.LOCATION_BLOCKED.toString());
			_AckTypeEntry.addItem(AckType.LOCATION_DOES_NOT_EXIST.toString());
			_AckTypeEntry.addItem(AckType.LOCATION_EMPTY.toString());
			_AckTypeEntry.addItem(AckType.LOCATION_INACCESSIBLE.toString());
			_AckTypeEntry.addItem(AckType.LOCATION_OCCUPIED.toString());
			_AckTypeEntry.addItem(AckType.SHUTTLE_EMPTY.toString());
		}
	}

	/**
	 * A single location box drives four buttons. Get and Put use the x position, side and depth
	 * from the selected location, while Position and Pair use only x.
	 */
	private Component createTransportOrderPanel() {

		locationBox = new ArrayList<>();
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(15, 1, 5, 5));

		JComboBox<String> jComboBox = new JComboBox<>();
		DialogUtils.enableAutoCompletion(jComboBox);
		panel.add(DialogUtils.createLabelledComponent("Rack Location", jComboBox, 100, 150));
		locationBox.add(jComboBox);
		JButton getButton = DialogUtils.createButton("Create Get Order", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final CubyShuttle shuttle = (CubyShuttle) entity;
				final String selectedItem = (String) locationBox.get(0).getSelectedItem();
				if (!selectedItem.equals("none")) {

					// The location string is split on "/". Field 1 is x, field 3 is the side code
					// and field 4 is the depth, and fields 0 and 2 are ignored. For example, if
					// the fields at indexes 1, 3 and 4 are 12, 2 and 1, the order gets x 12,
					// Side.forCode(2) and depth 1. A non-numeric field makes parseInt throw, and
					// then no order is sent.
					final String[] coords = selectedItem.split("/");
					final int posX = Integer.parseInt(coords[1]);
					int side = Integer.parseInt(coords[3]);
					final int depth = Integer.parseInt(coords[4]);

					ShuttleOrder.Builder orderBuilder = new ShuttleOrder.Builder();
					final ShuttleOrder order = orderBuilder.get().depth(depth).side(Side.forCode(side)).x(posX).tuId("");
					// The header carries the shuttle's own aisle and level, so the telegram is
					// addressed to this shuttle.
					final OrderMessage msg = OrderMessage.getBuilder().header( ShuttleMessageHeader.getBuilder()
					.aisleId(shuttle.getAisle()).levelId(shuttle.getLevel()).build()).order(order).build();

					// The telegram is queued as an external event, and onTelegram runs later in
					// the simulation's context, not on this Swing thread.
					entity.getCore().addExternalEvent(new Runnable() {
						public void run() {
							shuttle.onTelegram(new CubyTelegram(msg));
						}
					});
				}
			}

		});

		JButton putButton = DialogUtils.createButton("Create Put Order", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final CubyShuttle shuttle = (CubyShuttle) entity;
				final String selectedItem = (String) locationBox.get(0).getSelectedItem();
				if (!selectedItem.equals("none")) {

					final String[] coords = selectedItem.split("/");
					final int posX = Integer.parseInt(coords[1]);
					int side = Integer.parseInt(coords[3]);
					final int depth = Integer.parseInt(coords[4]);

					ShuttleOrder.Builder orderBuilder = new ShuttleOrder.Builder();
					// Same message as the Get order but built with put(). An empty tuId is sent
					// here as well.
					final ShuttleOrder order = orderBuilder.put().depth(depth).side(Side.forCode(side)).x(posX).tuId("");
					final OrderMessage msg = OrderMessage.getBuilder().header( ShuttleMessageHeader.getBuilder()
					.aisleId(shuttle.getAisle()).levelId(shuttle.getLevel()).build()).order(order).build();

					entity.getCore().addExternalEvent(new Runnable() {
						public void run() {
							shuttle.onTelegram(new CubyTelegram(msg));
						}
					});

				}
			}
		});

		JButton moveButton = DialogUtils.createButton("Position Shuttle", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final CubyShuttle shuttle = (CubyShuttle) entity;
				final String selectedItem = (String) locationBox.get(0).getSelectedItem();
				if (!selectedItem.equals("none")) {

					final String[] coords = selectedItem.split("/");
					final int posX = Integer.parseInt(coords[1]);

					ShuttleOrder.Builder orderBuilder = new ShuttleOrder.Builder();
					// A move needs only an x position, and the side is fixed to code 1 whatever
					// the selected location says.
					final ShuttleOrder order = orderBuilder.move().side(Side.forCode(1)).x(posX).build();
					final OrderMessage msg = OrderMessage.getBuilder().header( ShuttleMessageHeader.getBuilder()
					.aisleId(shuttle.getAisle()).levelId(shuttle.getLevel()).build()).order(order).build();

					entity.getCore().addExternalEvent(new Runnable() {
						public void run() {
							shuttle.onTelegram(new CubyTelegram(msg));
						}
					});

				}
			}
		});

		JButton pairButton = DialogUtils.createButton("Pair Shuttle", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final CubyShuttle shuttle = (CubyShuttle) entity;
				final String selectedItem = (String) locationBox.get(0).getSelectedItem();
				if (!selectedItem.equals("none")) {

					final String[] coords = selectedItem.split("/");
					final int posX = Integer.parseInt(coords[1]);

					ShuttleOrder.Builder orderBuilder = new ShuttleOrder.Builder();
					// Pairing is built like Position Shuttle, with side code 1 and only x taken
					// from the selected location.
					final ShuttleOrder order = orderBuilder.pair().side(Side.forCode(1)).x(posX).build();
					final OrderMessage msg = OrderMessage.getBuilder().header( ShuttleMessageHeader.getBuilder()
					.aisleId(shuttle.getAisle()).levelId(shuttle.getLevel()).build()).order(order).build();

					entity.getCore().addExternalEvent(new Runnable() {
						public void run() {
							shuttle.onTelegram(new CubyTelegram(msg));
						}
					});

				}
			}
		});

		panel.add(getButton);
		panel.add(putButton);
		panel.add(moveButton);
		panel.add(pairButton);
		return panel;
	}

	private Component createBinPanel() {

		JButton createButton = DialogUtils.createButton("Create Item", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
					// Text is read from tuId when the event runs, not when the button is clicked.
					// triggerEntity follows each change to the shuttle.
					entity.getCore().addExternalEvent(new Runnable() {
						public void run() {

							String id = tuId.getText();
							CubyShuttle shuttle = (CubyShuttle) entity;
							shuttle.createItem(id);
							shuttle.triggerEntity();
						}
					});
				}
		});

		JButton destroyButton = DialogUtils.createButton("Destroy Item", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
					entity.getCore().addExternalEvent(new Runnable() {
						public void run() {
							CubyShuttle shuttle = (CubyShuttle) entity;
							shuttle.deleteItem();
							shuttle.triggerEntity();
						}
					});
				}
		});

		// tuId is created after the listeners. That is fine, because they read the field only when
		// they execute.
		tuId = new JTextField("");
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(12, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Item Id:", tuId));
		panel.add(createButton);
		panel.add(destroyButton);

		return panel;
	}

	private Component createStatePanel() {

		JButton connectionButton = DialogUtils.createButton("Toggle Connection", new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				final CubyShuttle shuttle = (CubyShuttle) entity;
				// Toggling the connection runs directly on the Swing thread and is not queued to
				// the simulation core.
				shuttle.enableConnection(!shuttle.isConnectionEnabled());

			}
		});

		JButton statusButton = DialogUtils.createButton("Status Message", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final CubyShuttle shuttle = (CubyShuttle) entity;
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						// The status telegram is sent first, and the text fields are then filled
						// inside the same event, so they show the values at the moment the
						// telegram went out.
						shuttle.sendStatusTelegram();
						aisle.setText(String.valueOf(shuttle.getAisle()));
						level.setText(String.valueOf(shuttle.getLevel()));
						occupied.setText(String.valueOf(shuttle.hasItem()));
						currentX.setText(String.valueOf(shuttle.getCurrentXPos()));
						shuttleMode.setText(String.valueOf(shuttle.getShuttleMode()));
						activeOrder.setText(String.valueOf(shuttle.getShuttleOrder()));
					}
				});
			}
		});

		JButton removeOrderButton = DialogUtils.createButton("Remove Order", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final CubyShuttle shuttle = (CubyShuttle) entity;
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						shuttle.removeOrder();
					}
				});
			}
		});

		JButton shuttleModeButton = DialogUtils.createButton("Force Shuttle Mode", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final String selectedItem = (String) shuttleModeBox.get(0).getSelectedItem();
				final CubyShuttle shuttle = (CubyShuttle) entity;
				// Nothing is queued if the shuttle is already in the selected mode. For example,
				// choosing OPERATIONAL while the shuttle is OPERATIONAL just returns.
				if (shuttle.getShuttleMode().equals(HardwareShuttleState.valueOf(selectedItem))) {
					return;
				} else {
					entity.getCore().addExternalEvent(new Runnable() {
						public void run() {
							// Order of steps: set the mode, report it, then fail any active order.
							// The FAILED response is sent before removeOrder so that
							// getShuttleOrder still returns the order being answered.
							shuttle.setShuttleMode(HardwareShuttleState.valueOf(selectedItem));
							shuttle.sendStatusTelegram();
							if (shuttle.hasOrder()) {
								shuttle.sendResponseTelegram(shuttle.getShuttleOrder(), AckType.FAILED);
								shuttle.stopShuttle();
								shuttle.removeOrder();
							}
						}
					});
				}
			}
		});

		JButton calibrationButton = DialogUtils.createButton("Send Calibration Result", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final CubyShuttle shuttle = (CubyShuttle) entity;
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						shuttle.calibrateShuttle();
					}
				});
			}
		});

		// The mode combo box is registered here and added as the panel's last row, below the
		// buttons.
		shuttleModeBox = new ArrayList<>();
		JComboBox<String> jComboBox = new JComboBox<>();
		DialogUtils.enableAutoCompletion(jComboBox);
		shuttleModeBox.add(jComboBox);

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(15, 1, 5, 5));
		aisle = new JTextField();
		level = new JTextField();
		occupied = new JTextField();
		currentX = new JTextField();
		shuttleMode = new JTextField();
		activeOrder = new JTextField();
		panel.add(DialogUtils.createLabelledComponent("Aisle: ", aisle));
		panel.add(DialogUtils.createLabelledComponent("Level: ", level));
		panel.add(DialogUtils.createLabelledComponent("Occupied: ", occupied));
		panel.add(DialogUtils.createLabelledComponent("CurrentX: ", currentX));
		panel.add(DialogUtils.createLabelledComponent("ShuttleMode: ", shuttleMode));
		panel.add(DialogUtils.createLabelledComponent("ActiveOrder: ", activeOrder));
		panel.add(statusButton);
		panel.add(removeOrderButton);
		panel.add(shuttleModeButton);
		panel.add(connectionButton);
		panel.add(calibrationButton);
		panel.add(DialogUtils.createLabelledComponent("Shuttle Mode: ", jComboBox, 100, 200));

		return panel;
	}

	public JPanel createErrorsPanel() {
		errors = new BasicTable(new String[] { "tu-id", "orderType", "rack", "execute", "reset", "ackType" });
		// Columns keep their widths and the scroll pane scrolls sideways.
		errors.setAutoResizeMode(BasicTable.AUTO_RESIZE_OFF);
		// All six columns are read-only, so the table changes only through the popup menu items
		// and prepareErrors.
		errors.setEditable(0, false);
		errors.setEditable(1, false);
		errors.setEditable(2, false);
		errors.setEditable(3, false);
		errors.setEditable(4, false);
		errors.setEditable(5, false);
		errors.addPopupMenuItem("Refresh", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CubyShuttle shuttle = (CubyShuttle) entity;
				// Refresh reloads the table from the shuttle's current forced-error list.
				prepareErrors(shuttle);
			}
		});
		errors.addPopupMenuSeparator();
		errors.addPopupMenuItem("Remove", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When no row is selected, getSelectedRow returns -1. Any exception from the list
				// call is caught, and the table is simply reloaded.
				int row = errors.getSelectedRow();
				CubyShuttle shuttle = (CubyShuttle) entity;
				// Holding the core mutex keeps the simulation from touching the list mid-change.
				// prepareErrors takes the same monitor again, which Java's reentrant locks allow
				// on the same thread.
				synchronized (shuttle.getCore().getMutex()) {
					try {
						shuttle.getForcedErrors().remove(row);
						prepareErrors(shuttle);
					} catch (Exception x) {
						prepareErrors(shuttle);
					}
				}
			}
		});
		errors.addPopupMenuSeparator();
		errors.addPopupMenuItem("Up", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = errors.getSelectedRow();
				int col = errors.getSelectedColumn();
				CubyShuttle shuttle = (CubyShuttle) entity;
				synchronized (shuttle.getCore().getMutex()) {
					try {
						// Up swaps the row with the one above and moves the selection with it. For
						// example, row 2 swaps with row 1 and row 1 becomes selected. On row 0 the
						// index -1 throws, and the catch only reloads the table.
						Collections.swap(shuttle.getForcedErrors(), row, row - 1);
						prepareErrors(shuttle);
						errors.changeSelection(row - 1, col, false, false);
					} catch (Exception x) {
						prepareErrors(shuttle);
					}
				}
			}
		});
		errors.addPopupMenuItem("Down", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = errors.getSelectedRow();
				int col = errors.getSelectedColumn();
				CubyShuttle shuttle = (CubyShuttle) entity;
				synchronized (shuttle.getCore().getMutex()) {
					try {
						// Down mirrors Up. On the last row the swap index is one past the end,
						// which throws, so the table is only reloaded.
						Collections.swap(shuttle.getForcedErrors(), row, row + 1);
						prepareErrors(shuttle);
						errors.changeSelection(row + 1, col, false, false);
					} catch (Exception x) {
						prepareErrors(shuttle);
					}
				}
			}
		});
		errors.addPopupMenuSeparator();
		errors.addPopupMenuItem("Clear", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CubyShuttle shuttle = (CubyShuttle) entity;
				synchronized (shuttle.getCore().getMutex()) {
					// Clears the list while holding the mutex, then empties the table through
					// prepareErrors.
					shuttle.getForcedErrors().clear();
					prepareErrors(shuttle);
				}
			}
		});

		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(errors), BorderLayout.CENTER);

		return panel;
	}

	private Component createErrorPanel() {

		JButton forceErrorButton = DialogUtils.createButton("Add Error", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final CubyShuttle shuttle = (CubyShuttle) entity;
				final String selectedItem = (String) AckTypeBox.get(0).getSelectedItem();
				// A new forced error is built from the form's current values. The order type is
				// "GET" or "PUT" from the fixed combo, and the ack type is parsed from the
				// selected name with AckType.valueOf.
				AbstractCubyError cubyError = new AbstractCubyError();
				cubyError.setTuId(tu.getText());
				cubyError.setExecute(execute.isSelected());
				cubyError.setRack(rack.isSelected());
				cubyError.setReset(resetError.isSelected());
				cubyError.setOrderType(orderType.getSelectedItem().toString());
				cubyError.setAckType(AckType.valueOf(selectedItem));
				// Unlike the Errors tab menu actions, this call and clearForcedErrors are made
				// from the Swing thread without taking the core mutex here.
				shuttle.addForcedError(cubyError);
				prepareErrors(shuttle);

			}
		});

		JButton clearErrorButton = DialogUtils.createButton("Clear Errors", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final CubyShuttle shuttle = (CubyShuttle) entity;
				shuttle.clearForcedErrors();
				prepareErrors(shuttle);
			}
		});

		AckTypeBox = new ArrayList<>();
		JComboBox<String> jComboBox = new JComboBox<>();
		DialogUtils.enableAutoCompletion(jComboBox);
		AckTypeBox.add(jComboBox);
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(20, 1, 5, 5));
		tu = new JTextField();
		// The order type choices are fixed strings rather than values from the order builder.
		orderType = new JComboBox<>(new String[] { "GET", "PUT" });
		rack = new JCheckBox();
		execute = new JCheckBox();
		resetError = new JCheckBox();
		panel.add(DialogUtils.createLabelledComponent("TU: ", tu, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("OrderType: ", orderType, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("AckType: ", jComboBox, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Rack: ", rack, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Execute Order: ", execute, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Reset Error: ", resetError, 100, 200));
		panel.add(forceErrorButton);
		panel.add(clearErrorButton);
		return panel;
	}

	public void prepareErrors(CubyShuttle shuttle) {
		// Rebuilds the table under the core mutex. It drops every row, then adds one row per
		// forced error in list order, which is what keeps row indexes aligned with list indexes.
		synchronized (shuttle.getCore().getMutex()) {
			errors.setRowCount(0);
			for (AbstractCubyError error : shuttle.getForcedErrors()) {
				errors.addRow(error.getTuId(), error.getOrderType(), error.isRack(), error.isExecute(),
						error.isReset(), error.getAckType());
			}

		}
	}
}
