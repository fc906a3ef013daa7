/*
 * Runtime Swing dialog for an AbstractTT10SRM entity with five tabs. They hand-build TT10
 * transport telegrams, queue and edit forced errors, send state commands, and analyse one rack
 * coordinate. onCreate builds the widgets. onPrepare, which needs those widgets, fills the
 * coordinate boxes from the rack locations of linked entities and fills the error table. Actions
 * that change the simulation are wrapped in Runnables and passed to the core's addExternalEvent
 * instead of running inside the Swing handler. Edits to the forced-error list run while holding
 * the core mutex. Every handler reads the inherited entity field and casts it to AbstractTT10SRM.
 */
package com.dalmelix.simulation.dialogs;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.core.Item;
import com.dalmelix.simulation.editor.BasicTable;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.editor.IntegerProperty;
import com.dalmelix.simulation.entities.AbstractSRMError;
import com.dalmelix.simulation.entities.AbstractTT10SRM;
import com.dalmelix.simulation.entities.IRackLocation;
import com.dalmelix.simulation.telegrams.ngkp.NGKPTelegram;
import com.dalmelix.simulation.telegrams.ngkp.TT10;
import com.dalmelix.simulation.utils.CoreUtils;
import com.dalmelix.simulation.utils.DialogUtils;
import com.dalmelix.simulation.utils.MathUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The dialog's entity must be an AbstractTT10SRM, because every handler and onPrepare cast it to
 * that type.
 */
public class TT10SRMRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * State tab inputs, read each time a button is clicked; text that fails to parse falls back to
	 * 0.
	 */
	protected JTextField itemInput;
	protected JTextField placexInput;
	protected JTextField placeyInput;
	protected JTextField placezInput;

	/**
	 * Source and destination entries are strings of the form "aisle/x/y/side/depth", plus a
	 * leading "none" entry that cannot be parsed as a coordinate.
	 */
	protected JComboBox<String> sourceLocationBox;
	protected JComboBox<String> destinationLocationBox;
	/**
	 * Offers the values 0 to 4 and is read only for follow-up orders.
	 */
	protected JComboBox<String> forkBox;

	/**
	 * Rows are rebuilt in list order from getForcedErrors, so a row index equals the list index
	 * used by Remove, Up and Down.
	 */
	protected BasicTable errors;

	/**
	 * Inputs on the Force Error tab that describe one AbstractSRMError before it is added.
	 */
	protected JTextField errorItem;
	protected JCheckBox errorRack;
	protected JTextField errorCode;
	protected JComboBox<String> errorOrder;
	protected JCheckBox errorReset;

	/**
	 * The table shows the result of analyze for the coordinate chosen in analyzeCoordinateBox.
	 */
	protected BasicTable analyzeTable;
	protected JComboBox<String> analyzeCoordinateBox;

	public TT10SRMRuntimeDialog(JFrame parent) {
		super(parent);
		setSize(420, 560);
	}

	/**
	 * Creates every input field and box used later, so it must run before onPrepare,
	 * prepareLocations or prepareErrors.
	 */
	public void onCreate() {
		super.onCreate();
		JPanel toTab = DialogUtils.createTabPanel("Transport order", tabbedPane);
		toTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		toTab.add(createTOPanel());

		JPanel errorTab = DialogUtils.createTabPanel("Force Error", tabbedPane);
		errorTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		errorTab.add(createErrorPanel());

		JPanel errorsTab = DialogUtils.createTabPanel("Errors", tabbedPane);
		errorsTab.setLayout(new BorderLayout());
		errorsTab.add(createErrorsPanel(), BorderLayout.CENTER);

		JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
		stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		stateTab.add(createStatePanel());

		JPanel analyseTab = DialogUtils.createTabPanel("Analyse", tabbedPane);
		analyseTab.setLayout(new BorderLayout(5, 5));
		analyseTab.add(createAnalyzePanel());
	}

	/**
	 * Builds one TT10 from the combo box selections and queues it for the SRM. The source is
	 * parsed from "aisle/x/y/side/depth" except for follow-up orders, which use the fork index.
	 * The destination is always parsed. For example, destination "2/5/3/1/2" gives aisle 2, x 5, y
	 * 3 and z 12.
	 */
	public void createSRMOrder(int orderCode, boolean bulk) {
		AbstractTT10SRM srm = (AbstractTT10SRM) entity;
		try {
			final TT10 tt10 = new TT10();
			tt10.setSenderID(srm.getSenderId());
			tt10.setReceiverID(srm.getReceiverId());
			tt10.setSourceDevice(srm.getNumber());
			// For a follow-up order the selected fork goes into source X and the other source
			// fields are zero. The source combo box is ignored.
			if (orderCode == TT10.ORDER_FOLLOW_UP) {
				int fork = Integer.parseInt((String) forkBox.getSelectedItem());
				tt10.setSourceAisle(0);
				tt10.setSourceX(fork);
				tt10.setSourceY(0);
				tt10.setSourceZ(0);
			} else {
				// If "none" or any malformed entry is selected, parseInt or the array index
				// throws, the catch below logs the error, and no telegram is queued.
				String source = (String) sourceLocationBox.getSelectedItem();
				String[] splittedSource = source.split("/");
				int sourceAisle = Integer.parseInt(splittedSource[0]);
				int sourceX = Integer.parseInt(splittedSource[1]);
				int sourceY = Integer.parseInt(splittedSource[2]);
				int sourceSide = Integer.parseInt(splittedSource[3]);
				int sourceDepth = Integer.parseInt(splittedSource[4]);
				tt10.setSourceAisle(sourceAisle);
				tt10.setSourceX(sourceX);
				tt10.setSourceY(sourceY);
				// z carries side and depth as side * 10 + depth
				tt10.setSourceZ(sourceSide * 10 + sourceDepth);
			}
			String destination = (String) destinationLocationBox.getSelectedItem();
			String[] splittedDestination = destination.split("/");
			int destinationAisle = Integer.parseInt(splittedDestination[0]);
			int destinationX = Integer.parseInt(splittedDestination[1]);
			int destinationY = Integer.parseInt(splittedDestination[2]);
			int destinationSide = Integer.parseInt(splittedDestination[3]);
			int destinationDepth = Integer.parseInt(splittedDestination[4]);
			tt10.setDestinationAisle(destinationAisle);
			tt10.setDestinationX(destinationX);
			tt10.setDestinationY(destinationY);
			tt10.setDestinationZ(destinationSide * 10 + destinationDepth);
			tt10.setOrderStatus1(orderCode);
			// The barcode is fixed and is not taken from any dialog input.
			tt10.setTuBarcode(NGKPTelegram.rightPad("0", ' ', 10));
			if (bulk) {
				// A bulk order only differs from a normal transport order by this first flag in
				// the order status 3 MSB array.
				tt10.getOrderStatus3MSB()[0] = true;
			}
			// Delivery goes through the core's external event queue rather than calling onTelegram
			// directly from the Swing handler; tt10 is final so the Runnable can capture it.
			entity.getCore().addExternalEvent(new Runnable() {
				public void run() {
					srm.onTelegram(tt10);
				}
			});
		} catch (Exception e) {
			entity.getCore().logError(entity, "unable to create srm transport order: input data invalid", e);
		}
	}

	public JPanel createTOPanel() {
		sourceLocationBox = new JComboBox<String>();
		destinationLocationBox = new JComboBox<String>();
		forkBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(sourceLocationBox);
		DialogUtils.enableAutoCompletion(destinationLocationBox);
		DialogUtils.enableAutoCompletion(forkBox);
		// The listeners are synchronized on their own instance, so this serialises only repeated
		// calls to the same listener.
		JButton transportButton = DialogUtils.createButton("Create transport order", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				createSRMOrder(TT10.ORDER_TRANSPORT, false);
			}
		});
		JButton bulkButton = DialogUtils.createButton("Create bulk order", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				createSRMOrder(TT10.ORDER_TRANSPORT, true);
			}
		});
		JButton followUpButton = DialogUtils.createButton("Create follow-up order", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				createSRMOrder(TT10.ORDER_FOLLOW_UP, false);
			}
		});
		JPanel panel = new JPanel();
		// Six rows hold the three labelled boxes followed by the three buttons.
		panel.setLayout(new GridLayout(6, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Source:", sourceLocationBox, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Destination:", destinationLocationBox, 100, 200));
		panel.add(DialogUtils.createLabelledComponent("Fork:", forkBox, 100, 200));
		panel.add(transportButton);
		panel.add(bulkButton);
		panel.add(followUpButton);
		return panel;
	}

	public JPanel createErrorsPanel() {
		errors = new BasicTable(new String[] { "item", "order", "rack", "error", "execute", "reset", "type", "length", "width", "height", "weight" });
		errors.setAutoResizeMode(BasicTable.AUTO_RESIZE_OFF);
		errors.setEditable(0, false);
		errors.setEditable(1, false);
		errors.setEditable(2, false);
		errors.setEditable(3, false);
		errors.setEditable(4, false);
		errors.setEditable(5, false);
		errors.setEditable(6, false);
		errors.setEditable(7, false);
		errors.setEditable(8, false);
		errors.addPopupMenuItem("Refresh", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AbstractTT10SRM srm = (AbstractTT10SRM) entity;
				prepareErrors(srm);
			}
		});
		errors.addPopupMenuSeparator();
		// With no row selected, getSelectedRow returns -1, so remove throws, the catch rebuilds
		// the table, and the list is left unchanged.
		errors.addPopupMenuItem("Remove", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = errors.getSelectedRow();
				AbstractTT10SRM srm = (AbstractTT10SRM) entity;
				synchronized (srm.getCore().getMutex()) {
					try {
						srm.getForcedErrors().remove(row);
						prepareErrors(srm);
					} catch (Exception x) {
						prepareErrors(srm);
					}
				}
			}
		});
		errors.addPopupMenuSeparator();
		errors.addPopupMenuItem("Up", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = errors.getSelectedRow();
				int col = errors.getSelectedColumn();
				AbstractTT10SRM srm = (AbstractTT10SRM) entity;
				synchronized (srm.getCore().getMutex()) {
					try {
						// Moves the selected error one place earlier and keeps it selected, e.g.
						// row 2 swaps with row 1 and row 1 is selected. On row 0 the swap throws
						// before changing anything and the table is just rebuilt.
						Collections.swap(srm.getForcedErrors(), row, row - 1);
						prepareErrors(srm);
						errors.changeSelection(row - 1, col, false, false);
					} catch (Exception x) {
						prepareErrors(srm);
					}
				}
			}
		});
		errors.addPopupMenuItem("Down", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = errors.getSelectedRow();
				int col = errors.getSelectedColumn();
				AbstractTT10SRM srm = (AbstractTT10SRM) entity;
				synchronized (srm.getCore().getMutex()) {
					try {
						// The last row has no successor, so the swap throws on index size, nothing
						// moves, and the catch rebuilds the table.
						Collections.swap(srm.getForcedErrors(), row, row + 1);
						prepareErrors(srm);
						errors.changeSelection(row + 1, col, false, false);
					} catch (Exception x) {
						prepareErrors(srm);
					}
				}
			}
		});
		errors.addPopupMenuSeparator();
		errors.addPopupMenuItem("Clear", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AbstractTT10SRM srm = (AbstractTT10SRM) entity;
				synchronized (srm.getCore().getMutex()) {
					// Clearing runs while holding the core mutex, the same lock prepareErrors
					// takes while reading the list.
					srm.getForcedErrors().clear();
					prepareErrors(srm);
				}
			}
		});
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(new JScrollPane(errors), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Builds the form that adds one forced error. Defaults are item ".*", order GET, rack error
	 * on, code 999 and reset on. Each error starts with execute set to false.
	 */
	public JPanel createErrorPanel() {
		errorItem = new JTextField(".*");
		errorOrder = new JComboBox<String>(new String[] { "GET", "PUT" });
		errorRack = new JCheckBox("");
		errorRack.setBorder(BorderFactory.createEmptyBorder());
		errorRack.setSelected(true);
		errorCode = new JTextField("999");
		errorReset = new JCheckBox("");
		errorReset.setSelected(true);
		errorReset.setBorder(BorderFactory.createEmptyBorder());
		JButton applyButton = DialogUtils.createButton("Add", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final AbstractTT10SRM srm = (AbstractTT10SRM) entity;
				final AbstractSRMError error = new AbstractSRMError();
				error.setItem(errorItem.getText());
				error.setOrder((String) errorOrder.getSelectedItem());
				error.setRack(errorRack.isSelected());
				// Unparsable text becomes 0, which the check below rejects with a logged error
				// instead of queueing the error.
				error.setCode(IntegerProperty.parseInteger(errorCode.getText(), 0));
				error.setExecute(false);
				error.setReset(errorReset.isSelected());
				if (error.getCode() > 0) {
					// The add and the table refresh run together as one queued event, so the list
					// changes only inside the core's event handling.
					srm.getCore().addExternalEvent(new Runnable() {
						public void run() {
							srm.getForcedErrors().add(error);
							prepareErrors(srm);
						}
					});
				} else {
					srm.getCore().logError(srm, "unable to create forced error, invalid error code");
				}
			}
		});
		JPanel errorPanel = new JPanel();
		// Seven grid rows hold five labelled inputs and the button. GridLayout ignores the
		// BorderLayout.SOUTH constraint, so the button simply takes the next cell.
		errorPanel.setLayout(new GridLayout(7, 1, 5, 5));
		errorPanel.add(DialogUtils.createLabelledComponent("Item Id:", errorItem));
		errorPanel.add(DialogUtils.createLabelledComponent("Order Type:", errorOrder));
		errorPanel.add(DialogUtils.createLabelledComponent("Rack Error:", errorRack));
		errorPanel.add(DialogUtils.createLabelledComponent("Error Code:", errorCode));
		errorPanel.add(DialogUtils.createLabelledComponent("Reset Error:", errorReset));
		errorPanel.add(applyButton, BorderLayout.SOUTH);
		return errorPanel;
	}

	/**
	 * Builds the State tab. Item id and fork position are read on the Swing side and copied into
	 * final locals, so each queued event uses the values from the moment of the click. Every other
	 * button just queues one SRM state command.
	 */
	public JPanel createStatePanel() {
		JButton createButton = DialogUtils.createButton("Create Item", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final String id = itemInput.getText();
				final int placex = IntegerProperty.parseInteger(placexInput.getText(), 0);
				final int placey = IntegerProperty.parseInteger(placeyInput.getText(), 0);
				final int placez = IntegerProperty.parseInteger(placezInput.getText(), 0);
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractTT10SRM srm = (AbstractTT10SRM) entity;
						// A TT10 carrying only the typed barcode is enough for createItem to build
						// the item. The item is then rotated to the SRM's item rotation and placed
						// at the fork position.
						TT10 dummy = new TT10();
						dummy.setTuBarcode(id);
						Item item = srm.createItem(dummy);
						item.setRotation(srm.getItemRotation());
						srm.createItemAt(item, placex, placey, placez);
						// After the item is placed, a status request and an entity trigger follow,
						// so the new load is reported and acted on.
						srm.handleStatusRequest(0);
						srm.triggerEntity();
					}
				});
			}
		});
		JButton destroyButton = DialogUtils.createButton("Destroy Item", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				final int placex = IntegerProperty.parseInteger(placexInput.getText(), 0);
				final int placey = IntegerProperty.parseInteger(placeyInput.getText(), 0);
				final int placez = IntegerProperty.parseInteger(placezInput.getText(), 0);
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractTT10SRM srm = (AbstractTT10SRM) entity;
						// Destroy triggers the entity before the status request, the reverse of
						// the order used by Create.
						srm.destroyItemAt(placex, placey, placez);
						srm.triggerEntity();
						srm.handleStatusRequest(0);
					}
				});
			}
		});
		JButton stateButton = DialogUtils.createButton("Synchronize State", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractTT10SRM srm = (AbstractTT10SRM) entity;
						srm.handleStatusRequest(0);
					}
				});
				// The animation refresh runs at once on the Swing side and does not wait for the
				// queued status request.
				getAnimation().refresh();
			}
		});
		JButton restartButton = DialogUtils.createButton("Restart SRM", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractTT10SRM srm = (AbstractTT10SRM) entity;
						srm.onRestart();
					}
				});
			}
		});
		JButton automaticOnButton = DialogUtils.createButton("Automatic on", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractTT10SRM srm = (AbstractTT10SRM) entity;
						srm.onAutomaticOn();
					}
				});
			}
		});
		JButton automaticOffButton = DialogUtils.createButton("Automatic off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractTT10SRM srm = (AbstractTT10SRM) entity;
						srm.onAutomaticOff();
					}
				});
			}
		});
		JButton maintenanceOnButton = DialogUtils.createButton("Maintenance on", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractTT10SRM srm = (AbstractTT10SRM) entity;
						srm.onMaintenenceOn();
					}
				});
			}
		});
		JButton maintenanceOffButton = DialogUtils.createButton("Maintenance off", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractTT10SRM srm = (AbstractTT10SRM) entity;
						srm.onMaintenenceOff();
					}
				});
			}
		});
		itemInput = new JTextField("");
		JButton aisleAccessButton = DialogUtils.createButton("Aisle access", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					public void run() {
						AbstractTT10SRM srm = (AbstractTT10SRM) entity;
						srm.onAisleAccess();
					}
				});
			}
		});
		placexInput = new JTextField("1");
		placeyInput = new JTextField("1");
		placezInput = new JTextField("1");
		JPanel panel = new JPanel();
		// Thirteen rows hold four labelled inputs and nine buttons.
		panel.setLayout(new GridLayout(13, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Item Id:", itemInput));
		panel.add(DialogUtils.createLabelledComponent("Fork x:", placexInput));
		panel.add(DialogUtils.createLabelledComponent("Fork y:", placeyInput));
		panel.add(DialogUtils.createLabelledComponent("Fork z:", placezInput));
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(stateButton);
		panel.add(restartButton);
		panel.add(automaticOnButton);
		panel.add(automaticOffButton);
		panel.add(maintenanceOnButton);
		panel.add(maintenanceOffButton);
		panel.add(aisleAccessButton);
		return panel;
	}

	/**
	 * Runs each time the dialog is prepared for an entity and rebuilds the coordinate boxes and
	 * the error table from that SRM's current data.
	 */
	public void onPrepare(Entity pEntity) {
		super.onPrepare(pEntity);
		AbstractTT10SRM srm = (AbstractTT10SRM) pEntity;
		prepareLocations(srm);
		prepareErrors(srm);
	}

	public JPanel createAnalyzePanel() {
		analyzeCoordinateBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(analyzeCoordinateBox);
		analyzeTable = new BasicTable(new String[] { "Coordinate", "Entity", "X", "Y", "Z", "Item", "Between" });
		// All seven analysis columns are marked editable.
		analyzeTable.setEditable(0, true);
		analyzeTable.setEditable(1, true);
		analyzeTable.setEditable(2, true);
		analyzeTable.setEditable(3, true);
		analyzeTable.setEditable(4, true);
		analyzeTable.setEditable(5, true);
		analyzeTable.setEditable(6, true);
		JButton analyze = DialogUtils.createButton("Analyze", new ActionListener() {
			public synchronized void actionPerformed(ActionEvent e) {
				try {
					analyzeTable.clear();
					AbstractTT10SRM srm = (AbstractTT10SRM) entity;
					// An empty box makes getSelectedItem null and "none" fails parseInt. Both land
					// in the catch, which logs an error and leaves the table cleared.
					String[] splitted = analyzeCoordinateBox.getSelectedItem().toString().split("/");
					int aisle = Integer.parseInt(splitted[0]);
					int x = Integer.parseInt(splitted[1]);
					int y = Integer.parseInt(splitted[2]);
					int side = Integer.parseInt(splitted[3]);
					int depth = Integer.parseInt(splitted[4]);
					List<Object[]> result = analyze(srm, aisle, x, y, side, depth);
					for (Object[] row : result) {
						analyzeTable.addRow(row);
					}
				} catch (Exception x) {
					entity.getCore().logError(entity, "unable to analyse coordinate: input data invalid");
				}
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 1, 5, 5));
		buttonPanel.add(DialogUtils.createLabelledComponent("Coordinate:", analyzeCoordinateBox, 100, 200));
		buttonPanel.add(analyze);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.add(new JScrollPane(analyzeTable), BorderLayout.CENTER);
		panel.add(DialogUtils.wrap(buttonPanel, new FlowLayout(FlowLayout.LEFT), -1), BorderLayout.NORTH);
		return panel;
	}

	/**
	 * Always returns exactly one row for the given coordinate. If getRackLocation finds no rack,
	 * only the coordinate column is filled.
	 */
	public static final List<Object[]> analyze(AbstractTT10SRM srm, int aisle, int x, int y, int side, int depth) {
		List<Object[]> result = new ArrayList<Object[]>();
		String coordinate = aisle + "/" + x + "/" + y + "/" + side + "/" + depth;
		IRackLocation location = srm.getRackLocation(aisle, x, y, side, depth);
		if (location != null) {
			// The rack location is cast to Entity, so any IRackLocation reaching this cast must
			// also be an Entity.
			Entity entity = (Entity) location;
			double posx = location.getRackLocationPosx(srm.getSpace(), aisle, x, y, side, depth);
			double posy = location.getRackLocationPosy(srm.getSpace(), aisle, x, y, side, depth);
			double posz = location.getRackLocationPosz(srm.getSpace(), aisle, x, y, side, depth);
			// The transfer point uses, on each axis, the rack position if the SRM moves along that
			// axis, and otherwise the SRM's current interpolated position. For example, an SRM
			// that moves only along X gives (posx, current y), so the search below spans the Y
			// distance from the SRM to the rack.
			double transferx = srm.moveAlongX() ? posx : srm.getInterpolatedPosx();
			double transfery = srm.moveAlongY() ? posy : srm.getInterpolatedPosy();
			Item item = location.getItemAtRackLocation(srm.getSpace(), aisle, x, y, side, depth);
			// If the rack reports no item at the location, the closest item around the computed
			// position is used, within the SRM's item tolerance in x and y and 0.01 as the third
			// tolerance.
			if (item == null) {
				item = CoreUtils.getClostestItem(entity, posx, posy, posz, srm.getItemTolerance(), srm.getItemTolerance(), 0.01);
			}
			String itemId = (item == null) ? "-" : item.getId().trim();
			// Items between the transfer point and the location are searched at the location's z.
			// The item found at the location itself is removed from that set, so only obstructions
			// remain.
			Set<Item> between = CoreUtils.getAllItemsBetween(entity, transferx, transfery, posz, posx, posy, posz, srm.getItemTolerance());
			if (item != null) {
				between.remove(item);
			}
			// The TreeSet sorts and removes duplicate ids, so the column reads like "[A1, B2]" in
			// string order.
			Set<String> betweenIds = new TreeSet<String>();
			for (Item _item : between) {
				betweenIds.add(_item.getId().trim());
			}
			// Positions are rounded to four decimal places for display.
			result.add(new Object[] { coordinate, entity.getId(), MathUtils.round(posx, 4), MathUtils.round(posy, 4), MathUtils.round(posz, 4), itemId, betweenIds.toString() });
		} else {
			result.add(new Object[] { coordinate, "", "", "", "", "", "" });
		}
		return result;
	}

	/**
	 * Gathers the default rack locations of every linked entity that is an IRackLocation and fills
	 * all three coordinate boxes with them. A leading "none" entry comes first in each box.
	 */
	public void prepareLocations(AbstractTT10SRM srm) {
		// A TreeSet removes duplicates shared by several racks and sorts by string, so
		// "10/1/1/1/1" comes before "2/1/1/1/1".
		Set<String> locs = new TreeSet<String>();
		Set<Entity> linked = srm.getLinked();
		for (Entity _entity : linked) {
			if (_entity instanceof IRackLocation) {
				IRackLocation location = (IRackLocation) _entity;
				locs.addAll(location.getDefaultRackLocations(srm.getSpace()));
			}
		}
		sourceLocationBox.removeAllItems();
		sourceLocationBox.addItem("none");
		destinationLocationBox.removeAllItems();
		destinationLocationBox.addItem("none");
		analyzeCoordinateBox.removeAllItems();
		analyzeCoordinateBox.addItem("none");
		for (String location : locs) {
			sourceLocationBox.addItem(location);
			destinationLocationBox.addItem(location);
			analyzeCoordinateBox.addItem(location);
		}
		// The fork choices are fixed at 0 to 4 and do not depend on the SRM.
		forkBox.removeAllItems();
		forkBox.addItem("0");
		forkBox.addItem("1");
		forkBox.addItem("2");
		forkBox.addItem("3");
		forkBox.addItem("4");
	}

	/**
	 * Rebuilds the table from scratch while holding the core mutex. It is called both from Swing
	 * handlers and from inside queued events, and the lock keeps the list from changing during the
	 * copy.
	 */
	public void prepareErrors(AbstractTT10SRM srm) {
		synchronized (srm.getCore().getMutex()) {
			errors.setRowCount(0);
			for (AbstractSRMError error : srm.getForcedErrors()) {
				errors.addRow(error.getItem(), error.getOrder(), error.isRack(), error.getCode(), error.isExecute(), error.isReset(), error.getTuType(), error.getTuLength(), error.getTuWidth(), error.getTuHeight(), error.getTuWeight());
			}
		}
	}

}
