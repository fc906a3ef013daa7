/*
 * Runtime Swing dialog that lets a user drive a simulated lifter entity by hand through four tabs:
 * lifter state, items on the lifter's forks, transport orders, and transfer-point items and error
 * flags. Widget values are read in Swing listeners, and each change to the lifter is wrapped in a
 * Runnable and queued with entity.getCore().addExternalEvent, so the lifter is only touched when
 * the core runs that event. onCreate builds the panels and assigns every widget field, and
 * onPrepare then refills the combo boxes from the selected lifter's linked transfer points and
 * fork range. Some Runnables read widgets only when they run, so those see the values at run time,
 * not at click time.
 */
package com.dalmelix.simulation.dialogs;

import com.raltaro.cuby.Side;
import com.raltaro.cuby.communication.messages.aisle.LifterOrder;
import com.raltaro.cuby.communication.messages.aisle.LifterOrderMessage;
import com.raltaro.cuby.communication.messages.aisle.LifterOrderType;
import com.raltaro.cuby.communication.messages.aisle.LifterStatusType;
import com.raltaro.cuby.communication.messages.aisle.TuAckOrder;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.editor.EntityRuntimeDialog;
import com.dalmelix.simulation.entities.AbstractRack2Coordinates;
import com.dalmelix.simulation.entities.CubyLifter;
import com.dalmelix.simulation.entities.CubyTransferPoint;
import com.dalmelix.simulation.telegrams.cuby.CubyTelegram;
import com.dalmelix.simulation.utils.DialogUtils;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class CubyLifterRuntimeDialog extends EntityRuntimeDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Assigned by the panel builders in onCreate. locationBox, levelBox, forkBox and places each
	 * hold one box, and operationBox holds four, indexed by fork and side as createForkOrder maps
	 * them.
	 */
	private List<JComboBox<String>> locationBox;
	private List<JComboBox<String>> levelBox;
	private List<JComboBox<String>> forkBox;
	private List<JComboBox<String>> operationBox;
	/**
	 * Filled once by prepareLifterModeBox with LifterStatusType names, which the mode listener
	 * turns back into constants with valueOf.
	 */
	protected JComboBox<String> lifterModeBox;
	/**
	 * Item id for the Bin tab; tuTransferPointId is the item id for the Transfer Point tab.
	 */
	private JTextField tuId;
	private JTextField tuTransferPointId;
	/**
	 * TU ids for the transport order, where the first digit is the fork (LHD) and the second the
	 * side.
	 */
	private JTextField tuId11;
	private JTextField tuId12;
	private JTextField tuId21;
	private JTextField tuId22;
	private List<JComboBox<String>> places;
	/**
	 * Holds "", "1" and "2"; a non-empty entry is parsed and passed to Side.forCode or
	 * getTransferLocations as a side code.
	 */
	private JComboBox<String> side;

	public CubyLifterRuntimeDialog(JFrame parent) {
		super(parent);
		// Fixed initial size of 300 by 500 pixels.
		this.setSize(300, 500);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		JPanel stateTab = DialogUtils.createTabPanel("State", tabbedPane);
		stateTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		stateTab.add(createStatePanel());

		JPanel binTab = DialogUtils.createTabPanel("Bin", tabbedPane);
		binTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		binTab.add(createBinPanel());

		JPanel transportOrderTab = DialogUtils.createTabPanel(
				"Transport Order", tabbedPane);
		transportOrderTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		transportOrderTab.add(createTransportOrderPanel());

		JPanel transferPointTab = DialogUtils.createTabPanel("Transfer Point",
				tabbedPane);
		transferPointTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		transferPointTab.add(createTransferPointPanel());
	}

	@Override
	public void onPrepare(Entity _entity) {
		// The cast throws ClassCastException for any entity other than a CubyLifter; the boxes are
		// refilled before the super call.
		CubyLifter lifter = (CubyLifter) _entity;

		prepareLocations(lifter);
		prepareForks(lifter);
		prepareSide();
		prepareLifterModeBox();

		super.onPrepare(_entity);
	}

	/**
	 * Collects every y from getFirsty to getLasty, inclusive, of each coordinate range of every
	 * linked CubyTransferPoint into a sorted set without duplicates. For example, ranges 1..3 and
	 * 2..4 give 1, 2, 3, 4.
	 */
	private void prepareLocations(CubyLifter lifter) {

		TreeSet<Integer> locs = new TreeSet<Integer>();

		for (Entity _entity : lifter.getLinked()) {
			if (_entity instanceof CubyTransferPoint) {
				CubyTransferPoint transferPoints = (CubyTransferPoint) _entity;
				List<AbstractRack2Coordinates> coordinates = transferPoints
						.getCoordinates();
				for (AbstractRack2Coordinates coordinate : coordinates) {
					for (int y = coordinate.getFirsty(); y <= coordinate
							.getLasty(); y++) {
						locs.add(y);
					}
				}

			}
		}

		// Each box is cleared and rebuilt, so reopening the dialog does not duplicate entries. The
		// leading "" is what the listeners treat as no selection.
		for (JComboBox<String> _locationBox : locationBox) {
			_locationBox.removeAllItems();
			_locationBox.addItem("");
			for (Integer _location : locs) {
				_locationBox.addItem("" + _location);
			}
		}
		// The Transfer Point level box gets the same y values as the transport-order location box.
		for (JComboBox<String> _levelBox : levelBox) {
			_levelBox.removeAllItems();
			_levelBox.addItem("");
			for (Integer _location : locs) {
				_levelBox.addItem("" + _location);
			}
		}
	}

	/**
	 * Offers fork numbers from getFirstPlaceY up to getPlacesY, inclusive. For example, 1 and 2
	 * give "", "1", "2". If the first place is above getPlacesY, only "" is offered.
	 */
	private void prepareForks(CubyLifter entity) {

		TreeSet<Integer> forks = new TreeSet<Integer>();

		int placesY = entity.getPlacesY();
		for (int i = entity.getFirstPlaceY(); i <= placesY; i++) {
			forks.add(i);
		}
		for (JComboBox<String> _forkBox : forkBox) {
			_forkBox.removeAllItems();
			_forkBox.addItem("");
			for (Integer _i : forks) {
				_forkBox.addItem(String.valueOf(_i));
			}

		}

		// The Bin tab's fork box gets the same fork range as the transport-order LHD box.
		for (JComboBox<String> _place : places) {
			_place.removeAllItems();
			_place.addItem("");
			for (Integer _i : forks) {
				_place.addItem(String.valueOf(_i));
			}

		}
	}

	private void prepareSide() {
		// Filled only on the first prepare, so the side choice is kept when the dialog is prepared
		// again.
		if (side.getItemCount() > 0)
			return;
		side.addItem("");
		side.addItem("1");
		side.addItem("2");
	}

	private void prepareLifterModeBox() {
		// Filled only once. Adding the first item to an empty JComboBox selects it, and the
		// selection fires the mode listener registered in createStatePanel.
		if (lifterModeBox.getItemCount() > 0)
			return;
		lifterModeBox.addItem(LifterStatusType.AUTOMATIC.toString());
		lifterModeBox.addItem(LifterStatusType.MANUAL.toString());
		lifterModeBox.addItem(LifterStatusType.ERROR.toString());
		lifterModeBox.addItem(LifterStatusType.DISABLED.toString());
		lifterModeBox.addItem(LifterStatusType.EMERGENCY_STOP.toString());
	}

	/**
	 * The two combo boxes, side and level, select one transfer point. validSelection keeps the
	 * buttons enabled only when both hold a value and mirrors the lifter's current flags for that
	 * level and side.
	 */
	private JPanel createTransferPointPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(12, 1, 5, 5));

		side = new JComboBox<String>();
		levelBox = new ArrayList<JComboBox<String>>();
		levelBox.add(new JComboBox<String>());
		DialogUtils.enableAutoCompletion(levelBox.get(0));
		tuTransferPointId = new JTextField("");

		// Level and side are parsed inside the Runnable when it runs. The button is usable only
		// while validSelection has found both non-empty. This flag is the only one that also sends
		// a status telegram.
		final JRadioButton tpErrorButton = new JRadioButton();
		tpErrorButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				final CubyLifter lifter = getLifter();

				entity.getCore().addExternalEvent(new Runnable() {

					@Override
					public void run() {
						lifter.setTransferPointError(Integer
								.parseInt((String) levelBox.get(0)
										.getSelectedItem()), Side
								.forCode(Integer.parseInt((String) side
										.getSelectedItem())), tpErrorButton
								.isSelected());
						lifter.sendStatusTelegram();
					}
				});

			}
		});

		// The jammed flag is keyed by level alone, without a side.
		final JRadioButton tpJammedButton = new JRadioButton();
		tpJammedButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				final CubyLifter lifter = getLifter();

				entity.getCore().addExternalEvent(new Runnable() {

					@Override
					public void run() {
						lifter.setOutputJammed(
								Integer.parseInt((String) levelBox.get(0)
										.getSelectedItem()),
								tpJammedButton.isSelected());
					}
				});

			}
		});

		final JRadioButton tpNoReadButton = new JRadioButton();
		tpNoReadButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				final CubyLifter lifter = getLifter();

				entity.getCore().addExternalEvent(new Runnable() {

					@Override
					public void run() {
						lifter.setNoReadError(
								Integer.parseInt((String) levelBox.get(0)
										.getSelectedItem()), Side
										.forCode(Integer.parseInt((String) side
												.getSelectedItem())),
								tpNoReadButton.isSelected());
					}
				});

			}
		});

		final JRadioButton tpNoScanButton = new JRadioButton();
		tpNoScanButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				final CubyLifter lifter = getLifter();

				entity.getCore().addExternalEvent(new Runnable() {

					@Override
					public void run() {
						lifter.setNoScanError(
								Integer.parseInt((String) levelBox.get(0)
										.getSelectedItem()), Side
										.forCode(Integer.parseInt((String) side
												.getSelectedItem())),
								tpNoScanButton.isSelected());
					}
				});

			}
		});

		// Replaces the y of the side's transfer location with the chosen level and formats
		// aisle/x/level/side/depth. For example, aisle 3, firstx 0, level "5", side 2 and
		// firstDepth 1 give "3/0/5/2/1".
		final JButton createButton = DialogUtils.createButton("Create Item",
				new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						final CubyLifter lifter = (CubyLifter) entity;
						final String selectedSide = (String) side
								.getSelectedItem();
						final String selectedLevel = (String) levelBox.get(0)
								.getSelectedItem();

						// An empty side or level leaves the item unchanged; the side is only
						// parsed after this check.
						if (selectedLevel.equals("")
								|| selectedSide.equals(""))
							return;

						AbstractRack2Coordinates transferLocation = lifter.getTransferLocations(Integer
								.parseInt(selectedSide));
						final String location = transferLocation.getAisle()
								+ "/"
								+ transferLocation.getFirstx()
								+ "/"
								+ selectedLevel
								+ "/"
								+ transferLocation.getSide()
								+ "/"
								+ transferLocation.getFirstDepth();
						entity.getCore().addExternalEvent(new Runnable() {

							@Override
							public void run() {
								// The item id is read from tuTransferPointId when the event runs,
								// not at click time.
								lifter.createItemOnTransferPoint(lifter
										.getOrderLocation(location),
										tuTransferPointId.getText());
							}
						});
					}
				});

		// Builds the same location key as Create Item, so it addresses the same transfer point.
		final JButton destroyButton = DialogUtils.createButton("Destroy Item",
				new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						final CubyLifter lifter = (CubyLifter) entity;
						final String selectedSide = (String) side
								.getSelectedItem();
						final String selectedLevel = (String) levelBox.get(0)
								.getSelectedItem();

						if (selectedLevel.equals("")
								|| selectedSide.equals(""))
							return;

						AbstractRack2Coordinates transferLocation = lifter.getTransferLocations(Integer
								.parseInt(selectedSide));
						final String location = transferLocation.getAisle()
								+ "/" + transferLocation.getFirstx() + "/"
								+ selectedLevel + "/"
								+ transferLocation.getSide() + "/"
								+ transferLocation.getFirstDepth();

						entity.getCore().addExternalEvent(new Runnable() {

							@Override
							public void run() {
								lifter.deleteItemOnTransferPoint(lifter
										.getOrderLocation(location));
							}
						});

					}
				});

		// Runs whenever the side or level changes. It first disables the three level-specific
		// buttons, then shows each flag's current state, then re-enables them according to the
		// transfer points on the selected side.
		ActionListener validSelection = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String selectedSide = (String) side.getSelectedItem();
				String selectedLevel = (String) levelBox.get(0)
						.getSelectedItem();

				// getSelectedItem can return null, for example while a box has no items.
				boolean enabled = selectedLevel != null && selectedSide != null
						&& !selectedLevel.equals("") && !selectedSide.equals("");

				createButton.setEnabled(enabled);
				destroyButton.setEnabled(enabled);

				tpErrorButton.setEnabled(enabled);
				tpJammedButton.setEnabled(false);
				tpNoReadButton.setEnabled(false);
				tpNoScanButton.setEnabled(false);

				if (enabled) {
					CubyLifter lifter = (CubyLifter) entity;
					int yLevel = Integer.parseInt((String) levelBox.get(0)
							.getSelectedItem());
					Side s = Side.forCode(Integer.parseInt((String) side
							.getSelectedItem()));

					tpErrorButton.setSelected(lifter
							.hasTransferPointError(yLevel, s));
					tpJammedButton.setSelected(lifter.isOutputJammed(yLevel));
					tpNoReadButton.setSelected(lifter.hasNoReadError(yLevel));
					tpNoScanButton.setSelected(lifter.hasNoScanError(yLevel));

					// Only transfer points whose lifter side code equals the selected side are
					// checked. If several match, the last one in getTransferPoints decides. For
					// example, retrieval levels {4} with level 4 enable Output Jammed but leave No
					// Read and No Scan disabled.
					for (CubyTransferPoint tp : lifter.getTransferPoints()) {
						if (tp.getLifterSide() == s.getCode()) {
							boolean isRetrivalLevel = tp
									.getTransferRetrievalLevels().contains(
											yLevel);
							tpJammedButton.setEnabled(isRetrivalLevel);
							boolean isStorageLevel = tp
									.getTransferStorageLevels().contains(
											yLevel);
							tpNoReadButton.setEnabled(isStorageLevel);
							tpNoScanButton.setEnabled(isStorageLevel);
						}
					}

				}

			}
		};
		// Registered on both boxes, so changing either one refreshes the buttons.
		side.addActionListener(validSelection);
		levelBox.get(0).addActionListener(validSelection);

		panel.add(DialogUtils.createLabelledComponent("Item Id:",
				tuTransferPointId));
		panel.add(DialogUtils.createLabelledComponent("Side:", side));
		panel.add(DialogUtils.createLabelledComponent("Level:", levelBox.get(0)));
		panel.add(createButton);
		panel.add(destroyButton);
		panel.add(DialogUtils.createLabelledComponent("Error:", tpErrorButton,
				100, 150));
		panel.add(DialogUtils.createLabelledComponent("Output Jammed:",
				tpJammedButton, 100, 150));
		panel.add(DialogUtils.createLabelledComponent("No Read:",
				tpNoReadButton, 100, 150));
		panel.add(DialogUtils.createLabelledComponent("No Scan:", tpNoScanButton,
				100, 150));

		return panel;
	}

	/**
	 * Builds a lifter order for one y location and one LHD, with up to four TU sub-orders (two
	 * forks by two sides), and injects it as an incoming telegram.
	 */
	private JPanel createTransportOrderPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(20, 1, 5, 5));

		locationBox = new ArrayList<JComboBox<String>>();
		locationBox.add(new JComboBox<String>());
		DialogUtils.enableAutoCompletion(locationBox.get(0));
		forkBox = new ArrayList<JComboBox<String>>();
		forkBox.add(new JComboBox<String>());

		operationBox = new ArrayList<JComboBox<String>>();
		// The non-empty entries must match LifterOrderType constant names, because createForkOrder
		// passes them to LifterOrderType.valueOf.
		operationBox.add(new JComboBox<String>(new String[] { "", "GET", "PUT" }));
		operationBox.add(new JComboBox<String>(new String[] { "", "GET", "PUT" }));
		operationBox.add(new JComboBox<String>(new String[] { "", "GET", "PUT" }));
		operationBox.add(new JComboBox<String>(new String[] { "", "GET", "PUT" }));

		tuId11 = new JTextField();
		tuId12 = new JTextField();
		tuId21 = new JTextField();
		tuId22 = new JTextField();

		JButton orderButton = DialogUtils.createButton("Create Order",
				new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						final CubyLifter lifter = (CubyLifter) entity;
						final String location = (String) locationBox.get(0).getSelectedItem();

						// Nothing is sent until both the y location and the LHD have a non-empty
						// choice.
						if (location.equals(""))
							return;

						String fork = (String) forkBox.get(0).getSelectedItem();
						if (fork.equals(""))
							return;


						LifterOrder.Builder<TuAckOrder> lifterOrder = new LifterOrder.Builder<TuAckOrder>(2);
						// Associates the chosen LHD with the chosen y coordinate.
						lifterOrder.lhdAssociatedWithY(Integer.parseInt(fork), Integer.parseInt(location));

						// Adds only the fork and side slots that have both an operation and a TU
						// id. For example, only fork 1, side 2, PUT with id "A" adds a single TU
						// order for LHD 1.
						for(int lhd=1; lhd<=2; lhd++) {
							for(int s=1; s<=2; s++) {
								TuAckOrder.Builder forkOrder = createForkOrder(lhd, s);
								if (forkOrder!=null) {
									lifterOrder.addTuOrder(lhd, forkOrder);
								}
							}
						}
						// Addressed with the lifter's own aisle and lifter id.
						final LifterOrderMessage msg = LifterOrderMessage
								.getBuilder()
								.aisleId(lifter.getAisle())
								.lifterId(lifter.getLifterId())
								.lifterOrder(lifterOrder.build())
								.build();
						entity.getCore().addExternalEvent(new Runnable() {

							@Override
							public void run() {
								// The lifter receives the message through onTelegram inside the
								// core event, as if it had arrived as a telegram.
								lifter.onTelegram(new CubyTelegram(msg));
							}
						});
					}
				});

		panel.add(DialogUtils.createLabelledComponent("y coordiante", locationBox.get(0)));

		panel.add(DialogUtils.createLabelledComponent("LHD associated to y", forkBox.get(0)));

		panel.add(DialogUtils.createLabelledComponent("Fork 1", new JLabel()));
		panel.add(DialogUtils.createLabelledComponent("Side1/Operation", operationBox.get(0)));
		panel.add(DialogUtils.createLabelledComponent("Side1/TU ID", tuId11));
		panel.add(DialogUtils.createLabelledComponent("Side2/Operation", operationBox.get(1)));
		panel.add(DialogUtils.createLabelledComponent("Side2/TU ID", tuId12));

		panel.add(DialogUtils.createLabelledComponent("Fork 2", new JLabel()));
		panel.add(DialogUtils.createLabelledComponent("Side1/Operation", operationBox.get(2)));
		panel.add(DialogUtils.createLabelledComponent("Side1/TU ID", tuId21));
		panel.add(DialogUtils.createLabelledComponent("Side2/Operation", operationBox.get(3)));
		panel.add(DialogUtils.createLabelledComponent("Side2/TU ID", tuId22));

		panel.add(orderButton);
		return panel;
	}

	/**
	 * Maps fork 1 to operation boxes 0 and 1 and any other fork to boxes 2 and 3, with side 1
	 * taking the lower index. For example, fork 2 and side 1 use box 2 and tuId21. Returns null
	 * when the operation or the TU id is empty.
	 */
	private TuAckOrder.Builder createForkOrder(int fork, int side) {

		JComboBox<String> operation;
		JTextField tuId;
		if (fork==1) {
			operation = operationBox.get((side==1) ? 0 : 1);
			tuId = (side==1) ? tuId11 : tuId12;
		} else {
			operation = operationBox.get((side==1) ? 2 : 3);
			tuId = (side==1) ? tuId21 : tuId22;
		}

		// Each operation box is built with fixed items, so a selection is present here.
		if (operation.getSelectedItem().equals("")) return null;
		LifterOrderType orderType = LifterOrderType.valueOf((String) operation.getSelectedItem());
		if (tuId.getText().equals("")) return null;

		return new TuAckOrder.Builder()
				.side(Side.forCode(side))
				.orderType(orderType)
				.tuId(tuId.getText());

	}

	private CubyLifter getLifter() {
		// Only valid while the dialog is prepared for a CubyLifter.
		return (CubyLifter) entity;
	}

	private JPanel createStatePanel() {

		// Asks the lifter to send a status telegram without changing anything.
		JButton lifterStateButton = DialogUtils.createButton(
				"Status Message", new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						entity.getCore().addExternalEvent(new Runnable() {

							@Override
							public void run() {
								getLifter().sendStatusTelegram();
							}
						});
					}
				});

		JButton removeButton = DialogUtils.createButton(
				"Remove Order", new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						entity.getCore().addExternalEvent(new Runnable() {

							@Override
							public void run() {
								getLifter().removeOrder();
							}
						});
					}
				});

		// The selection is captured on the Swing thread. In the event, the status is set and any
		// current order is cancelled, and a status telegram is sent even when the selection was
		// null.
		lifterModeBox = new JComboBox<String>();
		DialogUtils.enableAutoCompletion(lifterModeBox);
		lifterModeBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final String selectedItem = (String) lifterModeBox
						.getSelectedItem();
				final CubyLifter lifter = getLifter();

				entity.getCore().addExternalEvent(new Runnable() {

					@Override
					public void run() {
						if (selectedItem != null) {
							lifter.setLifterStatusType(LifterStatusType
									.valueOf(selectedItem));
							if (lifter.hasOrder()) { // Cancel current order
								lifter.removeOrder();
							}
						}

						lifter.sendStatusTelegram();
					}
				});
			}
		});

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(15, 1, 5, 5));
		panel.add(lifterStateButton);
		panel.add(removeButton);
		panel.add(DialogUtils.createLabelledComponent("Lifter Mode",
				lifterModeBox, 100, 150));
		return panel;
	}

	/**
	 * Creates or removes an item on one fork of the lifter, then calls triggerEntity so the lifter
	 * reacts to the change.
	 */
	private JPanel createBinPanel() {

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(12, 1, 5, 5));

		places = new ArrayList<JComboBox<String>>();
		places.add(new JComboBox<String>());
		tuId = new JTextField("");
		JButton createButton = DialogUtils.createButton("Create Item",
				new ActionListener() {
					@Override
					public synchronized void actionPerformed(ActionEvent e) {

						entity.getCore().addExternalEvent(new Runnable() {

							@Override
							public void run() {

								// The id and fork are read when the event runs. Nothing happens if
								// either is empty or the fork is null.
								String id = tuId.getText();
								String place = (String) places.get(0)
										.getSelectedItem();
								CubyLifter lifter = (CubyLifter) entity;

								if (place != null && !place.isEmpty()
										&& !id.isEmpty()) {
									lifter.createItem(id,
											Integer.parseInt(place));
									lifter.triggerEntity();
								}
							}
						});

					}
				});

		JButton destroyButton = DialogUtils.createButton("Destroy Item",
				new ActionListener() {
					@Override
					public synchronized void actionPerformed(ActionEvent e) {

						entity.getCore().addExternalEvent(new Runnable() {

							@Override
							public void run() {

								String place = (String) places.get(0)
										.getSelectedItem();
								CubyLifter lifter = (CubyLifter) entity;

								// Deleting needs only the fork number; the item id field is
								// ignored.
								if (place != null && !place.isEmpty()) {
									lifter.deleteItem(Integer.parseInt(place));
									lifter.triggerEntity();
								}
							}
						});

					}
				});

		panel.add(DialogUtils.createLabelledComponent("Item Id:", tuId));
		panel.add(DialogUtils.createLabelledComponent("Fork:", places.get(0)));
		panel.add(createButton);
		panel.add(destroyButton);
		return panel;
	}

}
