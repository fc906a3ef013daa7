/*
 * A Swing runtime dialog for an outgoing overhead carrier module that lets an operator queue catch
 * orders and reservations, set wildcards, errors, recovery and auto-ingoing mode, and view pending
 * catches in a table. Each button reads its inputs on the Swing thread and posts a Runnable to the
 * entity's core through addExternalEvent, so the unit is changed when the core runs that event,
 * not in the click handler; the button then refreshes the animation. onCreate calls destroyPanel,
 * which creates the input components that onPrepare later fills. The pending-catches tab reads
 * rows from provideTableData and reports deletions through onRowRemoved.
 */
package com.dalmelix.simulation.dialogs.translog;

import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.translog.AbstractOverheadUnit;
import com.dalmelix.simulation.entities.translog.CarrierData;
import com.dalmelix.simulation.entities.translog.OverheadCarrierOutgoingModule;
import com.dalmelix.simulation.entities.translog.OverheadCarrierWildcard;
import com.dalmelix.simulation.entities.translog.OverheadCatchFailedReason;
import com.dalmelix.simulation.entities.translog.OverheadUtils;
import com.dalmelix.simulation.utils.DialogUtils;
import com.obtedor.ocs.telegram.RceMessageCAAutoIngoingMessageRequest;
import com.obtedor.ocs.telegram.RceMessageCWSetWildcardFactory;
import com.obtedor.ocs.telegram.RceMessageCWSetWildcardMessage;
import com.obtedor.ocs.telegram.ThicknessCategory;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OverheadCarrierOutgoingModuleRuntimeDialog extends OverheadEntityRuntimeDialog implements PendingCommandsTabDataProvider {
	private static final long serialVersionUID = 1L;
	/**
	 * These input components are assigned in destroyPanel, not in the constructor, so they are
	 * null until onCreate has run.
	 */
	protected JTextField carrierIdInput;
	protected JComboBox<String> errors;
	protected JComboBox<String> catchFailedReasonReasons;
	protected JComboBox<String> wildcards;
	protected JComboBox<ThicknessCategory> thicknessCategory;
	/**
	 * Stays null until onCreate builds the tab, which is why onUpdate checks it before refreshing.
	 */
	private PendingCommandTabExtension pendingCatchesTabExtension;

	public OverheadCarrierOutgoingModuleRuntimeDialog(JFrame parent) {
		super(parent);
		
		setSize(420, 580);
	}
	
	@Override
	public void onPrepare(Entity _entity) {
		// The combo boxes are filled before super.onPrepare runs, and each call appends its items
		// with addItem.
		prepareUnitSystemErrorComboBox(errors, (OverheadCarrierOutgoingModule)entity);
		prepareCatchFailedReasonBox();
		prepareWildCardBox();
		prepareThicknessBox();
		
		super.onPrepare(_entity);
	}

	private void prepareCatchFailedReasonBox() {
		// No Reason
		catchFailedReasonReasons.addItem("NONE");
		// The entries are enum constants turned into text, and errorOnButton maps them back with
		// Enum.valueOf, which matches constant names, so each entry must equal its constant's
		// name; "NONE" is handled apart from the enum and stands for a null reason.
		catchFailedReasonReasons.addItem(OverheadCatchFailedReason.EXIT_FULL.toString());
		catchFailedReasonReasons.addItem(OverheadCatchFailedReason.MOTOR_NOT_READY.toString());
		catchFailedReasonReasons.addItem(OverheadCatchFailedReason.UNIT_DEACTIVATED.toString());
		catchFailedReasonReasons.addItem(OverheadCatchFailedReason.UNIT_MANUAL_MODE.toString());
		catchFailedReasonReasons.addItem(OverheadCatchFailedReason.UNIT_NOT_RUNNING.toString());
	}

	private void prepareWildCardBox() {
		// setWildcardButton maps the selected text back with Enum.valueOf, so these strings must
		// stay equal to the constant names.
		wildcards.addItem(OverheadCarrierWildcard.CARRIER_WILDCARD_ALL.toString());
		wildcards.addItem(OverheadCarrierWildcard.CARRIER_WILDCARD_DELETE.toString());
		wildcards.addItem(OverheadCarrierWildcard.CARRIER_WILDCARD_BAD_READ.toString());
		wildcards.addItem(OverheadCarrierWildcard.CARRIER_WILDCARD_GOOD_READ.toString());
		wildcards.addItem(OverheadCarrierWildcard.CARRIER_WILDCARD_EVEN.toString());
		wildcards.addItem(OverheadCarrierWildcard.CARRIER_WILDCARD_ODD.toString());
		wildcards.addItem(OverheadCarrierWildcard.CARRIER_WILDCARD_RANDOM.toString());
		wildcards.addItem(OverheadCarrierWildcard.CARRIER_WILDCARD_REQUEST.toString());
	}

	private void prepareThicknessBox() {
		// The box holds the enum values themselves, in declaration order, so a selection needs no
		// parsing.
		for (ThicknessCategory category : ThicknessCategory.values()) {
			thicknessCategory.addItem(category);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		setAutoRefresh(500);
		
		// destroyPanel must run here, because it assigns the fields that onPrepare and the button
		// listeners use.
		JPanel carrierTab = DialogUtils.createTabPanel("Carrier Outgoing Module", tabbedPane);
		carrierTab.setLayout(new FlowLayout(FlowLayout.LEFT));
		carrierTab.add(destroyPanel());

		// onRowRemoved looks up removed cells by the keys "CarrierId" and "Flags", and
		// provideTableData fills cells in this column order, so renaming or reordering a column
		// breaks both.
		var columnNames = new String[] {"CarrierId", "Flags", "ThicknessCategory"};
		pendingCatchesTabExtension = new PendingCommandTabExtension(this, tabbedPane, "Pending Catches (C0)", columnNames, false);
	}

	/**
	 * 	Returns true if the carrierId string is a range.
	 * 	mode: "add", "reservationOnly", "reservationRelease" or "deleteOrder"
	 */
	private boolean handleIdRange(OverheadCarrierOutgoingModule unit, String carrierId, String mode, ThicknessCategory selectedThickness) {
		// Range syntax: an optional prefix of letters and digits ending in ';', then digits, '-'
		// and digits, such as "100-105". A string that does not match is treated by the caller as
		// a single carrier id.
		if (carrierId.matches("^([A-Z]*[a-z]*\\d*;)?\\d+-\\d+$")) {
			Map<String, String> idInfo = OverheadUtils.getIdInfo(carrierId);
			long counterCarrier = Long.parseLong(idInfo.get("offset"));
			// A digit run too long for a long makes parseLong throw NumberFormatException out of
			// this method, and so out of the queued event.
			long maxId = Long.parseLong(idInfo.get("max"));
			// Both bounds are inclusive and the counter is a plain long with no zero padding. With
			// prefix "P", offset 8 and max 10, this yields P8, P9 and P10. If offset is greater
			// than max, nothing is issued, but the method still returns true.
			while (counterCarrier <= maxId) {
				String carrierIdBatch = idInfo.get("prefix") + counterCarrier++;
				// The mode is compared on every id; a mode other than the four listed issues
				// nothing, yet the method still returns true.
				if (mode.equals("add")) {
					unit.addCatchCommand(CarrierData.of(carrierIdBatch, selectedThickness), false);
				} else if (mode.equals("reservationOnly")) {
					unit.addCatchCommand(CarrierData.of(carrierIdBatch, selectedThickness), true);
				} else if (mode.equals("reservationRelease")) {
					unit.releaseReservedCatchCommand(carrierIdBatch);
				} else if (mode.equals("deleteOrder")) {
					unit.removeCatchCommand(carrierIdBatch);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The listeners below read carrierIdInput and the combo boxes, which are only assigned further
	 * down; this works because the fields are read when a button is clicked, after the method has
	 * returned.
	 */
	public JPanel destroyPanel() {
		JButton addOrderButton = DialogUtils.createButton("Add Catch Order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				String carrierId = carrierIdInput.getText();
				// With no selection the index is -1 and getItemAt returns null, so the command is
				// built with a null thickness.
				ThicknessCategory selectedThickness = thicknessCategory.getItemAt(thicknessCategory.getSelectedIndex());
				OverheadCarrierOutgoingModule unit = (OverheadCarrierOutgoingModule)entity;
				// The unit is changed through the core's external-event queue. The id text and the
				// thickness selection are captured at click time.
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						// A range string issues one command per id; any other text, including an
						// empty string, is used whole as a single carrier id.
						if (!handleIdRange(unit, carrierId, "add", selectedThickness)) {
							unit.addCatchCommand(CarrierData.of(carrierId, selectedThickness), false);
						}
					}
				});
				getAnimation().refresh();
			}
		});

		JButton addReservationButton = DialogUtils.createButton("Add Catch Reservation Only", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				String carrierId = carrierIdInput.getText();
				ThicknessCategory selectedThickness = thicknessCategory.getItemAt(thicknessCategory.getSelectedIndex());
				OverheadCarrierOutgoingModule unit = (OverheadCarrierOutgoingModule)entity;
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						if (!handleIdRange(unit, carrierId, "reservationOnly", selectedThickness)) {
							// The true flag marks the catch as a reservation only, the same value
							// handleIdRange passes in its "reservationOnly" mode.
							unit.addCatchCommand(CarrierData.of(carrierId, selectedThickness), true);
						}
					}
				});
				getAnimation().refresh();
			}
		});

		JButton delReservationButton = DialogUtils.createButton("Catch Reservation Release", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				String carrierId = carrierIdInput.getText();
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						// Unlike the two add buttons, these handlers cast the entity inside run,
						// on the core's side. Release and delete use no thickness, so null is
						// passed.
						OverheadCarrierOutgoingModule unit = (OverheadCarrierOutgoingModule)entity;
						if (!handleIdRange(unit, carrierId, "reservationRelease", null)) {
							unit.releaseReservedCatchCommand(carrierId);
						}
					}
				});
				getAnimation().refresh();
			}
		});

		JButton delOrderButton = DialogUtils.createButton("Delete Catch Order", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				String carrierId = carrierIdInput.getText();
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						OverheadCarrierOutgoingModule unit = (OverheadCarrierOutgoingModule)entity;
						if (!handleIdRange(unit, carrierId, "deleteOrder", null)) {
							unit.removeCatchCommand(carrierId);
						}						
					}
				});
				getAnimation().refresh();
			}
		});

		JButton errorOnButton = DialogUtils.createButton("Set Error", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					// Fields of the anonymous Runnable are set when it is constructed, which
					// happens at click time, so the selections are captured then, not when the
					// core runs the event.
					OverheadCarrierOutgoingModule unit = (OverheadCarrierOutgoingModule)entity;
					String selectedItemCatchFailedReason = (String)catchFailedReasonReasons.getSelectedItem();
					String selectedItemSystemError = (String)errors.getSelectedItem();
					@Override
					public void run() {
						// The system error and the catch failed reason are applied together in one
						// event, system error first.
						updateUnitError(selectedItemSystemError, unit);
						if (selectedItemCatchFailedReason.equals("NONE")) {
							unit.setCatchFailedReason(null);
						} else {
							// Enum.valueOf throws IllegalArgumentException for any text that is
							// not a constant name.
							unit.setCatchFailedReason(Enum.valueOf(OverheadCatchFailedReason.class, selectedItemCatchFailedReason));
						}
					}
				});
				getAnimation().refresh();
			}
		});

		JButton setWildcardButton = DialogUtils.createButton("Set Wildcard", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					OverheadCarrierOutgoingModule unit = (OverheadCarrierOutgoingModule)entity;
					String selectedItem = (String)wildcards.getSelectedItem();
					@Override
					public void run() {
						// The wildcard is applied by handing the unit a set-wildcard telegram
						// through onRceTelegram, as if one had arrived, with its flags set to the
						// chosen wildcard's id.
						RceMessageCWSetWildcardMessage cw = RceMessageCWSetWildcardFactory.getRequest();
						cw.setFlags(Enum.valueOf(OverheadCarrierWildcard.class, selectedItem).getWildcardId());
						unit.onRceTelegram(cw);
					}
				
				});
				getAnimation().refresh();
			}
		});

		JButton recoveryOnButton = DialogUtils.createButton("Recovery Mode on", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						// Recovery is driven through the base overhead unit type, so this cast
						// needs only an AbstractOverheadUnit.
						AbstractOverheadUnit unit = (AbstractOverheadUnit)entity;
						unit.onRecoveryModeOn();
					}
				});
				getAnimation().refresh();
			}
		});
		
		JButton recoveryOffButton = DialogUtils.createButton("Recovery Done", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					@Override
					public void run() {
						AbstractOverheadUnit unit = (AbstractOverheadUnit)entity;
						unit.onRecoveryModeOff();
					}
				});
				getAnimation().refresh();
			}
		});

		JButton autoIngoingOnButton = DialogUtils.createButton("Auto Ingoing On", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					OverheadCarrierOutgoingModule unit = (OverheadCarrierOutgoingModule)entity;
					@Override
					public void run() {
						// A SET request is fed to the unit as an incoming telegram, and the
						// response is sent only after the unit has handled it.
						RceMessageCAAutoIngoingMessageRequest autoIngoingRequest = new RceMessageCAAutoIngoingMessageRequest();
						autoIngoingRequest.setIngoingMode(RceMessageCAAutoIngoingMessageRequest.AutoIngoing.SET);
						unit.onRceTelegram(autoIngoingRequest);
						unit.sendAutomaticIngoingResponse();
					}
				});
				getAnimation().refresh();
			}
		});

		JButton autoIngoingOffButton = DialogUtils.createButton("Auto Ingoing Off", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					OverheadCarrierOutgoingModule unit = (OverheadCarrierOutgoingModule)entity;
					@Override
					public void run() {
						RceMessageCAAutoIngoingMessageRequest autoIngoingRequest = new RceMessageCAAutoIngoingMessageRequest();
						// Same sequence as the on button, with the CLEAN mode instead of SET.
						autoIngoingRequest.setIngoingMode(RceMessageCAAutoIngoingMessageRequest.AutoIngoing.CLEAN);
						unit.onRceTelegram(autoIngoingRequest);
						unit.sendAutomaticIngoingResponse();
					}
				});
				getAnimation().refresh();
			}
		});
		
		JButton clearCatchesButton = DialogUtils.createButton("Clear Catch Commands", new ActionListener() {
			@Override
			public synchronized void actionPerformed(ActionEvent e) {
				entity.getCore().addExternalEvent(new Runnable() {
					OverheadCarrierOutgoingModule unit = (OverheadCarrierOutgoingModule)entity;
					@Override
					public void run() {
						// Runs on the core's side like the other handlers.
						unit.clearCatchCommands();
					}
				});
				getAnimation().refresh();
			}
		});
		
		carrierIdInput = new JTextField();
		errors = new JComboBox<String>();
		catchFailedReasonReasons = new JComboBox<String>();
		wildcards = new JComboBox<String>();
		
		// Auto-completion is enabled on the reason and wildcard boxes only, not on the error or
		// thickness boxes.
		DialogUtils.enableAutoCompletion(catchFailedReasonReasons);
		DialogUtils.enableAutoCompletion(wildcards);
		
		thicknessCategory = new JComboBox<ThicknessCategory>();
		
		JPanel panel = new JPanel();
		// Sixteen rows in one column, matching the sixteen components added below, so each control
		// sits on its own row; changing the number of components calls for changing the row count
		// too.
		panel.setLayout(new GridLayout(16, 1, 5, 5));
		panel.add(DialogUtils.createLabelledComponent("Order Carrier Id:", carrierIdInput));
		panel.add(DialogUtils.createLabelledComponent("Thickness Category:", thicknessCategory));
		panel.add(addOrderButton);
		panel.add(addReservationButton);
		panel.add(delReservationButton);
		panel.add(delOrderButton);
		panel.add(DialogUtils.createLabelledComponent("Wildcard:", wildcards, 78, 182));
		panel.add(setWildcardButton);
		panel.add(DialogUtils.createLabelledComponent("System Error:", errors, 78, 182));
		panel.add(DialogUtils.createLabelledComponent("Catch Failed Reason:", catchFailedReasonReasons));
		panel.add(errorOnButton);
		panel.add(recoveryOnButton);
		panel.add(recoveryOffButton);
		panel.add(autoIngoingOnButton);
		panel.add(autoIngoingOffButton);
		panel.add(clearCatchesButton);
		
		return panel;
	}
	
	@Override
	public void onUpdate() {
		super.onUpdate();
		
		// Refreshing the tab's table pulls fresh rows from provideTableData.
		if (pendingCatchesTabExtension != null) {
			pendingCatchesTabExtension.refreshTable();
		}
	}
	
	@Override
	public List<List<String>> provideTableData() {
		// With no entity bound, the table is shown empty.
		if (entity == null) {
			return Collections.emptyList();
		}
		
		OverheadCarrierOutgoingModule CIM = (OverheadCarrierOutgoingModule) this.entity;
		
		// Reservation-only rows have two cells, id and the "RESERVATION_ONLY" flag, and no
		// thickness cell.
		Stream<List<String>> reservation_only = CIM.getReservationOnly().stream()
				.map(carrierId -> {
					List<String> row = new ArrayList<>();
					row.add(carrierId);
					row.add("RESERVATION_ONLY");
					return row;
				});
		
		// Catch rows carry an empty flag cell and the thickness text, which onRowRemoved reads as
		// "not a reservation".
		Stream<List<String>> catches = CIM.getCatchCommands().stream()
				.map(x -> {
					List<String> row = new ArrayList<>();
					row.add(x.getCarrierId());
					row.add("");
					row.add(x.getThicknessCategory().toString());
					return row;
				});
		
		// Reservation-only rows come first, followed by catch commands, each group in its list's
		// iteration order.
		return Stream.concat(reservation_only, catches).collect(Collectors.toList());
	}

	@Override
	public void onRowRemoved(Map<String, String> removedRow) {
		if (entity == null) {
			return;
		}
	
		OverheadCarrierOutgoingModule COM = (OverheadCarrierOutgoingModule) this.entity;
		
		// The Flags cell tells which list the id came from; only the exact "RESERVATION_ONLY"
		// value selects the reservation side, and a missing cell counts as a catch command.
		boolean removeInReservation = "RESERVATION_ONLY".equals(removedRow.get("Flags"));
		
		final String removedCarrierId = removedRow.get("CarrierId");
		// The removal is queued on the core like the button actions; the id and flag are held in
		// locals so the lambda uses the values read at removal time.
		entity.getCore().addExternalEvent(() -> COM.removeCatchCommand(removedCarrierId, removeInReservation));
	}
}
